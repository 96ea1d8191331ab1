/*
 * Describes a product with naming, model, image and url strings, an optional software version and
 * up to two LatestRelease records. It is built only through its constructor, which rejects null
 * for the five non-null strings. getLatestAvailableRelease substitutes the public release when the
 * available one has an empty version number. getFullTitleEnum maps fullTitle through
 * ProductModel.parseModel. equals and hashCode compare the stored fields, not the substituted
 * release.
 */
package app.update.data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import bluetooth.model.ProductModel;

import kotlin.jvm.internal.Intrinsics;

public final class Product {
    @NotNull
    private final String name;
    @NotNull
    private final String fullTitle;
    @NotNull
    private final String model;
    @NotNull
    private final String image;
    @NotNull
    private final String url;
    @Nullable
    private final String swVer;
    @Nullable
    private final LatestRelease latestAvailableRelease;
    @Nullable
    private final LatestRelease latestPublicRelease;

    public Product(@NotNull String name, @NotNull String fullTitle, @NotNull String model, @NotNull String image,
                   @NotNull String url, @Nullable String swVer, @Nullable LatestRelease latestAvailableRelease,
                   @Nullable LatestRelease latestPublicRelease) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(fullTitle, "fullTitle");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(url, "url");
        this.name = name;
        this.fullTitle = fullTitle;
        this.model = model;
        this.image = image;
        this.url = url;
        this.swVer = swVer;
        this.latestAvailableRelease = latestAvailableRelease;
        this.latestPublicRelease = latestPublicRelease;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getFullTitle() {
        return this.fullTitle;
    }

    @NotNull
    public final String getModel() {
        return this.model;
    }

    /**
     * Parses fullTitle again on every call. If parseModel returns null, the Intrinsics check
     * throws, so callers get either a non-null value or an exception.
     */
    @NotNull
    public final ProductModel getFullTitleEnum() {
        ProductModel fullTitleEnum = ProductModel.parseModel(this.fullTitle);
        Intrinsics.checkNotNullExpressionValue(fullTitleEnum, "getEnum(fullTitle)");
        return fullTitleEnum;
    }

    @NotNull
    public final String getImage() {
        return this.image;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    @Nullable
    public final String getSwVer() {
        return this.swVer;
    }

    /**
     * Returns the latest public release when the latest available release has an empty version number.
     */
    @Nullable
    public final LatestRelease getLatestAvailableRelease() {
        // Trace: when the available release is null, areEqual(null, "") is false, so null is
        // returned and the public release is not consulted. A verNum of exactly "" returns
        // latestPublicRelease, which may itself be null. Any other verNum, such as "1.2", returns
        // the available release unchanged.
        LatestRelease available = this.latestAvailableRelease;
        return Intrinsics.areEqual(available != null ? available.getVerNum() : null, "") ? this.latestPublicRelease : this.latestAvailableRelease;
    }

    @Nullable
    public final LatestRelease getLatestPublicRelease() {
        return this.latestPublicRelease;
    }

    /**
     * Compares the raw latestAvailableRelease field rather than the getter's result. Two products
     * whose getters return the same release can therefore still be unequal.
     */
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Product)) {
            return false;
        } else {
            Product product = (Product)other;
            if (!Intrinsics.areEqual(this.name, product.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.fullTitle, product.fullTitle)) {
                return false;
            } else if (!Intrinsics.areEqual(this.model, product.model)) {
                return false;
            } else if (!Intrinsics.areEqual(this.image, product.image)) {
                return false;
            } else if (!Intrinsics.areEqual(this.url, product.url)) {
                return false;
            } else if (!Intrinsics.areEqual(this.swVer, product.swVer)) {
                return false;
            } else if (!Intrinsics.areEqual(this.latestAvailableRelease, product.latestAvailableRelease)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.latestPublicRelease, product.latestPublicRelease);
            }
        }
    }

    /**
     * Folds the fields in the same order as equals with a multiplier of 31, and the three nullable
     * fields contribute 0. The nested releases hash through LatestRelease.hashCode, so the value
     * changes if a setter on either release changes its fields.
     */
    public int hashCode() {
        int result = this.name.hashCode();
        result = result * 31 + this.fullTitle.hashCode();
        result = result * 31 + this.model.hashCode();
        result = result * 31 + this.image.hashCode();
        result = result * 31 + this.url.hashCode();
        result = result * 31 + (this.swVer == null ? 0 : this.swVer.hashCode());
        result = result * 31 + (this.latestAvailableRelease == null ? 0 : this.latestAvailableRelease.hashCode());
        result = result * 31 + (this.latestPublicRelease == null ? 0 : this.latestPublicRelease.hashCode());
        return result;
    }

    @NotNull
    public String toString() {
        String name = this.name;
        return "Product(name=" + name + ", fullTitle=" + this.fullTitle + ", model=" + this.model + ", image=" + this.image + ", url=" + this.url + ", swVer=" + this.swVer + ", latestAvailableRelease=" + this.latestAvailableRelease + ", latestPublicRelease=" + this.latestPublicRelease + ")";
    }
}
