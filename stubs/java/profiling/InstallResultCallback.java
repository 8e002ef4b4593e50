// Stand-in for AndroidX ProfileInstaller's diagnostics callback (renamed profiling.InstallResultCallback).
package profiling;

import java.io.Serializable;

public interface InstallResultCallback {
    void onResult(int code, Serializable data);

    void onDiagnostic();
}
