/*
 * Mutable holder for a node's label, description and scale; scale starts at 1.0, label and
 * description start null, and each setter accepts null.
 */
package app.media;

public final class ARNodeConfig {
    private String label;
    private String description;
    private Double scale;

    public ARNodeConfig() {
        scale = 1.0;
    }

    public Double getScale() {
        return scale;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }
}
