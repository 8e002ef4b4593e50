// Stand-in for the value the camera library's kind-0 supplier builds (renamed annotations.AnnotationSet): only the
// members this project calls, its constructor.
package annotations;

public final class AnnotationSet {
}
