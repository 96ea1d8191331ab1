package app.download;

import bluetooth.model.ProductModel;

/**
 * One progress step of a firmware download or install: the product it is for and its percentage.
 */
public final class DownloadProgress {

    private final ProductModel model;
    private final int percent;

    public DownloadProgress(String model, int percent) {
        this.model = ProductModel.parseModel(model);
        this.percent = percent;
    }

    public ProductModel getModel() {
        return model;
    }

    public int getPercent() {
        return percent;
    }
}
