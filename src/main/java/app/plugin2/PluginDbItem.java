/*
 * A mutable holder for one plugin_metadata row, filled through its setters and read through its
 * getters. No setter validates, so null or any text passes straight in. Every String field except
 * pluginIconUrl starts non-null, matching the column defaults the upgrader declares: '0' for the
 * version, size, rating and product id, and 'internal' for the type. Store values such as the
 * version code stay text here, as they are in the table.
 */
package app.plugin2;

import app.launch.PluginConstants;

/**
 * One row of the plugin_metadata table. The string defaults are the table's column defaults.
 */
public class PluginDbItem {
    private String name = "";
    private String packageName = "";
    /**
     * installed, enabled and available are plain ints that start at 0 and take whatever the
     * setters pass.
     */
    private int installed;
    private int enabled;
    private int available;
    /**
     * The only reference field with no default, so it is null until set, just as the
     * plugin_icon_url column has no default.
     */
    private String pluginIconUrl;
    /**
     * Text, not a number, so two versions must be parsed before they are compared: as text, "10"
     * sorts before "9".
     */
    private String availableVersionCode = "0";
    private String availableVersionName = "0";
    private String availableContentSize = "0";
    private String description = "";
    private String sellerName = "";
    private String averageRating = "0";
    private String productId = "0";
    /**
     * "internal" is the stored value of INTERNAL; Category.fromTypeName turns the stored text back
     * into the enum.
     */
    private String pluginType = PluginConstants.Category.INTERNAL.getValue();

    public PluginDbItem() {
    }

    /**
     * Sets only name and package; every other field keeps its default.
     */
    public PluginDbItem(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public int getInstalled() { return installed; }
    public void setInstalled(int installed) { this.installed = installed; }
    public int getEnabled() { return enabled; }
    public void setEnabled(int enabled) { this.enabled = enabled; }
    public int getAvailable() { return available; }
    public void setAvailable(int available) { this.available = available; }
    public String getPluginIconUrl() { return pluginIconUrl; }
    public void setPluginIconUrl(String pluginIconUrl) { this.pluginIconUrl = pluginIconUrl; }
    public String getAvailableVersionCode() { return availableVersionCode; }
    public void setAvailableVersionCode(String availableVersionCode) { this.availableVersionCode = availableVersionCode; }
    public String getAvailableVersionName() { return availableVersionName; }
    public void setAvailableVersionName(String availableVersionName) { this.availableVersionName = availableVersionName; }
    public String getAvailableContentSize() { return availableContentSize; }
    public void setAvailableContentSize(String availableContentSize) { this.availableContentSize = availableContentSize; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSellerName() { return sellerName; }
    public void setSellerName(String sellerName) { this.sellerName = sellerName; }
    public String getAverageRating() { return averageRating; }
    public void setAverageRating(String averageRating) { this.averageRating = averageRating; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getPluginType() { return pluginType; }
    public void setPluginType(String pluginType) { this.pluginType = pluginType; }

    @Override
    public String toString() {
        // Follows the shape of a Kotlin data class toString and prints null fields as "null".
        return "PluginDbItem(name=" + name + ", packageName=" + packageName + ", installed=" + installed
                + ", enabled=" + enabled + ", available=" + available + ", pluginIconUrl=" + pluginIconUrl
                + ", availableVersionCode=" + availableVersionCode + ", availableVersionName=" + availableVersionName
                + ", availableContentSize=" + availableContentSize + ", sellerName=" + sellerName
                + ", averageRating=" + averageRating + ", productId=" + productId + ", pluginType=" + pluginType + ")";
    }
}
