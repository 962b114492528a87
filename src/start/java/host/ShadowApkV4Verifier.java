/*
 * Host part (Robolectric), for the start and the tests: on SDK 35 Robolectric's stand-in for the
 * device's fs-verity/incremental file system hands ApkSignatureSchemeV4Verifier a digest that
 * never matches, so every archive's signature check fails ("Actual digest does not match the v4
 * signature"). A device without an incremental install has no v4 signature: this says so, and
 * the real v3/v2/v1 verification runs as on a device.
 */
package host;

import android.util.Pair;
import android.util.apk.SignatureNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.util.apk.ApkSignatureSchemeV4Verifier", isInAndroidSdk = false)
public class ShadowApkV4Verifier {

    @Implementation
    protected static Pair<?, ?> extractSignature(String apkPath) throws SignatureNotFoundException {
        throw new SignatureNotFoundException("no v4 signature: not an incremental install");
    }
}
