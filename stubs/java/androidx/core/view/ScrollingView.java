// Stand-in for androidx.core's ScrollingView marker: only the members this project calls (none).
package androidx.core.view;

public interface ScrollingView {
}
