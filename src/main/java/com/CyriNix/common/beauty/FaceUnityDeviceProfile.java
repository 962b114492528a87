/*
 * Scores the device's CPU and GPU and folds the results into a performance level from -1 to 4,
 * which decides which beauty parameters and which whitening mode are offered. The CPU score comes
 * from the highest per-core maximum frequency in sysfs and from a chip name taken from
 * /proc/cpuinfo or Build.HARDWARE. The GPU score comes from the GL vendor and renderer strings,
 * queried on the offline render thread. Each chip family has its own piecewise-linear curve built
 * on scaledScore, with 65 as the usual fallback. The level is computed once through the
 * CachedLevel holder, and every public query reads that cached value.
 */
package com.CyriNix.common.beauty;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;

import com.faceunity.core.faceunity.OffLineRenderHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device performance levels for FaceUnity beauty parameters, scored from CPU and GPU.
 */
public final class FaceUnityDeviceProfile {
    private static final long GPU_PROBE_TIMEOUT_MS = 200L;
    private static final Pattern LEADING_GPU_DIGITS = Pattern.compile("^\\d{1,3}");

    private FaceUnityDeviceProfile() {
    }

    /**
     * The context is not used, so every caller gets the same cached level; the first call pays for
     * the full probe, including up to 200 ms waiting on the GPU query.
     */
    public static int level(Context ignored) {
        return CachedLevel.VALUE;
    }

    /**
     * Requires the top level and also excludes two models, matched case-insensitively against
     * Build.MODEL.
     */
    public static boolean supportsSkinOnlyWhitening(Context context) {
        return level(context) >= 4
                && !"Redmi K40".equalsIgnoreCase(Build.MODEL)
                && !"M2012K11AC".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean supportsParameter(Context context, BeautyValues.Parameter parameter) {
        return supportsParameter(level(context), parameter);
    }

    /**
     * Lower levels unlock fewer parameters: level -1 passes only the four cases that always return
     * true, and any parameter not listed falls to the default, which needs level 1. A null
     * parameter makes the switch throw a NullPointerException.
     */
    public static boolean supportsParameter(int level, BeautyValues.Parameter parameter) {
        switch (parameter) {
            case DELSPOT:
                // This model check is case-sensitive, unlike the one in the whitening check.
                return level >= 3 && !"PGEM10".equals(Build.MODEL);
            case FACIAL_PLUMPING:
                return level >= 3;
            case LIP_THICK:
            case EYE_HEIGHT:
            case EYE_LID:
            case BROW_HEIGHT:
            case BROW_SPACE:
            case BROW_THICK:
                return level >= 2;
            case BODY_BLUR:
                return level >= 4;
            case BLUR:
            case THIN_FACE:
            case BIG_EYE:
            case NOSE:
                return true;
            default:
                return level >= 1;
        }
    }

    /**
     * Weights the CPU at 60% and the GPU at 40%; for example CPU 80 and GPU 75 give 48 + 30 = 78,
     * which is not above 78 and so yields level 2. Every threshold is strict, so a score of 64 or
     * less gives -1.
     */
    private static int calculateLevel() {
        if ("PRO 7 Plus".equals(Build.MODEL)) {
            return 1;
        }
        double score = cpuScore() * 0.6d + gpuScore() * 0.4d;
        if (score > 85d) {
            return 4;
        }
        if (score > 78d) {
            return 3;
        }
        if (score > 69d) {
            return 2;
        }
        return score > 64d ? 1 : -1;
    }

    private static double cpuScore() {
        // Four or fewer cores get the floor of 65 without any files being read.
        if (Runtime.getRuntime().availableProcessors() <= 4) {
            return 65d;
        }
        double frequency = maximumCpuFrequencyGhz();
        // Zero means no core frequency could be read.
        if (frequency == 0d) {
            return 65d;
        }
        String name = cpuName();
        if (name.contains("qcom") || name.contains("Qualcomm")) {
            return qualcommCpuScore(frequency);
        }
        if (name.contains("MT")) {
            return mediaTekCpuScore(name, frequency);
        }
        // This curve covers chips not identified by name; for example 2.3 GHz gives 70 - (2.4 -
        // 2.3) * 5 / 0.2 = 67.5.
        if (frequency < 2.2d) {
            return 65d;
        }
        if (frequency <= 2.4d) {
            return scaledScore(frequency, 2.4d, 70d, 5d, 0.2d);
        }
        if (frequency <= 2.8d) {
            return scaledScore(frequency, 2.8d, 75d, 5d, 0.4d);
        }
        if (frequency < 3.2d) {
            return scaledScore(frequency, 3.2d, 85d, 10d, 0.4d);
        }
        // Past the last band the score keeps rising by one point per 0.2 GHz, so 3.4 GHz gives 91.
        return 90d + (frequency - 3.2d) / 0.2d;
    }

    private static double qualcommCpuScore(double frequency) {
        if (frequency < 1.9d) {
            return 65d;
        }
        if (frequency <= 2.2d) {
            return scaledScore(frequency, 2.2d, 70d, 5d, 0.3d);
        }
        if (frequency <= 2.7d) {
            return scaledScore(frequency, 2.7d, 75d, 5d, 0.5d);
        }
        if (frequency <= 2.9d) {
            return scaledScore(frequency, 2.9d, 80d, 5d, 0.2d);
        }
        if (frequency <= 3.2d) {
            return scaledScore(frequency, 3.2d, 90d, 10d, 0.3d);
        }
        // Open-ended band: 3.4 GHz gives 95 + 0.1 / 0.1 = 96.
        return 95d + (frequency - 3.3d) / 0.1d;
    }

    private static double mediaTekCpuScore(String name, double frequency) {
        int model = 0;
        // Takes the four characters after the prefix as the model number. Names of eight
        // characters or fewer, or names with non-digits there, leave model at 0 and use the
        // frequency curve below. For example, model 6850 gives 75 - 45 * 5 / 60 = 71.25.
        if (name.startsWith("MT") && name.length() > 7) {
            model = parseVersion(name.substring(2, 6));
        }
        if (model > 0) {
            if (model < 6797) {
                return 65d;
            }
            if (model <= 6833) {
                return scaledScore(model, 6833d, 70d, 5d, 36d);
            }
            if (model <= 6895) {
                return scaledScore(model, 6895d, 75d, 5d, 60d);
            }
            if (model <= 6983) {
                return scaledScore(model, 6983d, 80d, 5d, 88d);
            }
            if (model < 6985) {
                return scaledScore(model, 6985d, 85d, 5d, 2d);
            }
            // Integer division, so the bonus grows by one whole point per three model steps.
            return 90 + (model - 6985) / 3;
        }
        if (frequency < 2.2d) {
            return 65d;
        }
        if (frequency <= 2.9d) {
            return scaledScore(frequency, 2.9d, 75d, 10d, 0.7d);
        }
        if (frequency < 3.3d) {
            return scaledScore(frequency, 3.3d, 85d, 10d, 0.4d);
        }
        return 90d + (frequency - 3.3d) / 0.2d;
    }

    private static double maximumCpuFrequencyGhz() {
        // Other entries here also start with "cpu" but have no cpuinfo_max_freq, so the catch
        // below skips them. The maximum is kept across all cores that can be read.
        File[] cpus = new File("/sys/devices/system/cpu").listFiles();
        if (cpus == null) {
            return 0d;
        }
        long maxKhz = 0L;
        for (File cpu : cpus) {
            if (!cpu.getName().startsWith("cpu")) {
                continue;
            }
            File frequencyFile = new File(cpu, "cpufreq/cpuinfo_max_freq");
            try (BufferedReader reader = new BufferedReader(new FileReader(frequencyFile))) {
                String line = reader.readLine();
                if (line != null) {
                    maxKhz = Math.max(maxKhz, Long.parseLong(line.trim()));
                }
            } catch (IOException | NumberFormatException ignored) {
                // A missing core description does not make the whole device unsupported.
            }
        }
        // Integer division drops sub-MHz digits before the float divide, so 2841600 kHz becomes
        // 2841 and then 2.841 GHz.
        return maxKhz / 1000L / 1000.0f;
    }

    /**
     * Only the last line of /proc/cpuinfo is checked. If it is a Hardware line, the text after the
     * colon is returned; otherwise Build.HARDWARE is used, and the local name only when that is
     * null.
     */
    private static String cpuName() {
        String name = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String last = "";
            String line = reader.readLine();
            while (line != null) {
                last = line;
                line = reader.readLine();
            }
            int separator = last.indexOf(':');
            if (last.contains("Hardware") && separator >= 0) {
                return last.substring(separator + 1).trim();
            }
        } catch (IOException ignored) {
        }
        return Build.HARDWARE != null ? Build.HARDWARE : name;
    }

    private static double gpuScore() {
        // The latch and the one-element array hand the result back from the render thread. Calling
        // countDown in finally releases the waiter even when the GL query throws.
        CountDownLatch latch = new CountDownLatch(1);
        double[] score = {65d};
        try {
            OffLineRenderHandler renderHandler = OffLineRenderHandler.getInstance();
            try {
                renderHandler.onResume();
                renderHandler.queueEvent(() -> {
                    try {
                        score[0] = gpuScore(GLES20.glGetString(GLES20.GL_VENDOR),
                                GLES20.glGetString(GLES20.GL_RENDERER));
                    } catch (RuntimeException | LinkageError ignored) {
                        // Keep the default score.
                    } finally {
                        latch.countDown();
                    }
                });
                // A timeout, a failed query or an interrupt all yield the fallback 65, as an
                // unknown renderer does, so the level still follows the CPU score.
                return latch.await(GPU_PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS) ? score[0] : 65d;
            } finally {
                // Runs whether or not the probe finished, pairing with the onResume above.
                renderHandler.onPause();
            }
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag cleared by await so that callers can still see it.
            Thread.currentThread().interrupt();
            return 65d;
        } catch (RuntimeException | LinkageError ignored) {
            return 65d;
        }
    }

    private static double gpuScore(String vendor, String renderer) {
        if (renderer == null) {
            return 65d;
        }
        if ("Qualcomm".equals(vendor)) {
            return qualcommGpuScore(renderer);
        }
        if ("ARM".equals(vendor)) {
            return armGpuScore(renderer);
        }
        // For any other vendor, one renderer family gets the lower 55 and everything else gets 65.
        return renderer.startsWith("PowerVR Rogue GE") ? 55d : 65d;
    }

    private static double qualcommGpuScore(String renderer) {
        if (!renderer.startsWith("Adreno")) {
            return 65d;
        }
        // The model is the last space-separated token. If it is not a plain integer, its leading
        // one to three digits are used, so a suffix with trailing letters still parses. For
        // example, a token of 650 gives 85 - 80 * 10 / 100 = 77.
        String suffix = renderer.substring(renderer.lastIndexOf(' ') + 1);
        int model = parseVersion(suffix);
        if (model == 0) {
            Matcher matcher = LEADING_GPU_DIGITS.matcher(suffix);
            if (matcher.find()) {
                model = parseVersion(matcher.group());
            }
        }
        if (model < 506) {
            return 65d;
        }
        if (model <= 610) {
            return scaledScore(model, 610d, 70d, 5d, 104d);
        }
        if (model <= 630) {
            return scaledScore(model, 630d, 75d, 5d, 20d);
        }
        if (model <= 730) {
            return scaledScore(model, 730d, 85d, 10d, 100d);
        }
        if (model < 740) {
            return scaledScore(model, 740d, 95d, 10d, 20d);
        }
        // Integer division gives one point per 20 model steps above 740.
        return 95 + (model - 740) / 20;
    }

    private static double armGpuScore(String renderer) {
        if (renderer.startsWith("Mali-T830") || renderer.startsWith("Mali-G51")) {
            return 55d;
        }
        if (renderer.startsWith("Mali-G")) {
            int space = renderer.indexOf(' ');
            String prefix = space >= 0 ? renderer.substring(0, space) : renderer;
            // Skips the six-character prefix before the digits; a renderer starting Mali-G76 gives
            // model 76 and a score of 68 + 6 * 1.5 = 77. Models 80 to 599 match no band here and
            // end at the final 65.
            int model = parseVersion(prefix.substring(6));
            if (model >= 700 && model < 800) {
                return 85d;
            }
            if (model >= 600 && model < 700) {
                return 80d;
            }
            if (model < 50) {
                return 65d;
            }
            if (model < 60) {
                return 66 + model - 50;
            }
            if (model < 70) {
                return 67 + model - 60;
            }
            if (model < 80) {
                return 68d + (model - 70) * 1.5d;
            }
        }
        if (renderer.startsWith("PowerVR")) {
            return 70d;
        }
        if (renderer.startsWith("Immortalis")) {
            return 85d;
        }
        return 65d;
    }

    /**
     * Returns 0 for anything Integer.parseInt rejects, and callers treat 0 as no model found.
     */
    private static int parseVersion(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Interpolates down from baseScore at base, losing scale points for every divisor units below
     * it; model numbers are passed in as well as frequencies.
     */
    private static double scaledScore(double frequency, double base, double baseScore,
                                      double scale, double divisor) {
        return baseScore - (base - frequency) * scale / divisor;
    }

    // Computed once, on first use.
    private static final class CachedLevel {
        /**
         * The JVM initializes this holder class exactly once and thread-safely, so concurrent
         * first callers wait on a single run of calculateLevel.
         */
        static final int VALUE = calculateLevel();
    }
}
