/*
 * A bean with a getter and setter for a picture's path and its selection. selected starts false
 * and path starts null until set.
 */
package lib.model.bean.album;

/** A gallery picture and whether it is chosen. */
public class AlbumPhoto {
    private String path;
    private boolean selected;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
