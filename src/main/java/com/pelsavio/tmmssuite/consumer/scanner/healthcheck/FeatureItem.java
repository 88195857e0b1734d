package com.pelsavio.tmmssuite.consumer.scanner.healthcheck;

/**
 * One card of the health check result: the feature id picks the fix screen, the title is the
 * card's text when the card has a computed one.
 */
public class FeatureItem {
    private int featureId;
    private String title;

    public int getFeatureId() { return featureId; }
    public void setFeatureId(int featureId) { this.featureId = featureId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
