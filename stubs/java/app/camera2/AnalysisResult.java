// Stand-in for the camera plugin's result wrapper: only the members this project calls.
package app.camera2;

public class AnalysisResult {
    public boolean isFailure;
    public Throwable exception;
}
