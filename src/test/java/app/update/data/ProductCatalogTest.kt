/*
 * ProductParser.Companion.parse reads a catalog wrapped as {"array":[...]} into categories, each
 * holding products that carry their releases. When the text cannot be parsed, it yields an empty
 * array instead of throwing.
 */
package app.update.data

import bluetooth.model.ProductModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The release catalog as the update server sends it, read through ProductParser. */
class ProductCatalogTest {

    /**
     * The same release object serves as both the latest available release and the latest public
     * release.
     */
    private val release = """{"id":"7","release_date":"2024-01-02","ver_num":"2.9.8","product_code":"160",
        "filename":"cs65x_2.9.8.swu","filesize":"1000","basesite":"https://updates.example/files/","published":"1"}"""

    @Test
    fun catalogGivesProductsWithTheirReleases() {
        val response = ProductParser.Companion.parse(
            """[{"id":"1","name":"Monitors","abbv":"mon","extra":true,"products":[{"name":"cs65x","full_title":"CS65x",
               "model":"CS65x","image":"cs65x.png","url":"https://example/cs65x","sw_ver":"2.9.8",
               "latest_available_release":$release,"latest_public_release":$release}]}]""".let { "{\"array\":$it}" }
        )
        val product = (response.array[0] as ProductArrayElement).products[0] as Product
        assertEquals(ProductModel.CS65X, product.fullTitleEnum)
        val latest = product.latestAvailableRelease!!
        assertEquals("2.9.8", latest.verNum)
        // The download location is basesite followed directly by filename, so basesite must end
        // with a slash.
        assertEquals("https://updates.example/files/cs65x_2.9.8.swu", latest.basesite + latest.filename)
    }

    @Test
    fun malformedCatalogGivesAnEmptyResponse() {
        assertTrue(ProductParser.Companion.parse("{\"array\":[{\"products\":").array.isEmpty())
    }
}
