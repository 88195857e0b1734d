/*
 * Holds the product identity and engine settings that FeedbackSender reads when it initializes and
 * starts the feedback engine. The seven constructor values come back unchanged from their getters,
 * while the cache subdirectory, log level and wait time are fixed constants.
 */
package com.pelsavio.mpa.feedback;

class FeedbackConfig
{
    private final String productGuid;
    private final int syncInterval;
    private final String assetFileName;
    private final String productStage;
    private final String productId;
    private final String productVersion;
    private final String productName;


    FeedbackConfig(String productGuid, int syncInterval, String assetFileName, String productStage, String productId, String productVersion, String productName)
    {
        this.productGuid = productGuid;
        this.syncInterval = syncInterval;
        this.assetFileName = assetFileName;
        this.productStage = productStage;
        this.productId=productId;
        this.productVersion = productVersion;
        this.productName = productName;
    }

    /**
     * Resolved as a child of the external files dir or the cache dir in
     * FeedbackSender.getFeedbackDir, so the leading slash does not make it an absolute path.
     */
    public String getCacheSubdir()
    {
        return "/mpa/feedback";
    }

    public int getLogLevel()
    {
        return 0;
    }

    public int getWaitSeconds()
    {
        // Seconds sendFeedback waits for the engine's completion callback before giving up with
        // code 108.
        return 20;
    }

    public String getAssetFileName()
    {
        return this.assetFileName;
    }

    public String getProductGuid() {
        return productGuid;
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    public String getProductStage() {
        return productStage;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProductName() {
        return productName;
    }
}
