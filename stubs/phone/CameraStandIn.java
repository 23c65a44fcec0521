// Stand-in for the phone's camera app, used by the tests (not part of the app): it writes a JPEG
// where the capture intent asked for it, as the camera does before its result comes back.
package phone;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class CameraStandIn {
    private CameraStandIn() {
    }

    /** Takes the "photo" asked for by the capture intent; returns the file written. */
    public static File takePicture(Intent captureIntent, byte[] jpeg) throws IOException {
        Uri output = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg);
        return file;
    }
}
