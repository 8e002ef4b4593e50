// Stand-in for a preview entry (renamed preview.PreviewMode).
package preview;

public class PreviewMode {
    public boolean active;
}
