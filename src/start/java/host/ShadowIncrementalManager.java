package host;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * Host part (Robolectric), for the start and the tests: the APK signature verifier reads an
 * archive through a memory-mapped DirectByteBuffer, which the JVM does not let Android's classes
 * touch. Saying the file is "incremental" makes it read the same bytes with plain reads instead.
 */
@Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
public class ShadowIncrementalManager {

    @Implementation
    protected static boolean isIncrementalFileFd(FileDescriptor fd) {
        return true;
    }
}
