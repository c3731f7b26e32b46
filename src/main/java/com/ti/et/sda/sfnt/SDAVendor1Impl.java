/*
 * Implements the license manager on top of the RMS licensing API. It initializes the library
 * against a license file in the shared data folder, acquires a license either locally (trial,
 * companion, borrowed or single) or from configured concurrent servers, and keeps it renewed.
 * loadLicense drives the main path: it decodes the license file to settle the feature name, asks
 * the local no-net store first, then falls back to loadConcurrentLicense, which walks the
 * configured server list. The held handle, license object, server and commuter key count are
 * instance state that revalidateLicense, releaseLicense and the query methods read later. The
 * initialization flags, grace mode and lastError are static, so every instance shares them.
 * initialize must run before any load method, a load is refused while a valid handle is held, and
 * machine fingerprints for activation are gathered from selector-based machine IDs and formatted
 * into a locking code string.
 */
package com.ti.et.sda.sfnt;

import com.sfnt.rms.LSAPIHelper;
import com.sfnt.rms.LSDCODEAPIHelper;
import com.sfnt.rms.exception.LicenseDecodeException;
import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.CodeT;
import com.sfnt.rms.structs.CommuterInfo;
import com.sfnt.rms.structs.FeatureInfo;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.LibVersionInfo;
import com.sfnt.rms.structs.MachineId;
import com.sfnt.rms.structs.NativeStringBuffer;
import com.sfnt.rms.structs.ServerInfo;
import com.sfnt.rms.structs.VLSLicenseInfo;
import com.sfnt.rms.structs.VLSVMInfo;
import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.activation.ActivationJNI;
import com.ti.et.sda.activation.ActivationListener;
import com.ti.et.sda.activation.ActivationProcessId;
import com.ti.et.sda.activation.ActivationResultEvent;
import com.ti.et.sda.license.model.SDACompanionLicense;
import com.ti.et.sda.license.model.SDAConcurrentLicense;
import com.ti.et.sda.license.model.SDAEmptyLicense;
import com.ti.et.sda.license.model.SDAGraceLicense;
import com.ti.et.sda.license.model.SDALicense;
import com.ti.et.sda.license.model.SDALocalLicense;
import com.ti.et.sda.license.model.SDASingleLicense;
import com.ti.et.sda.license.model.SDATrialLicense;
import com.ti.et.sda.license.model.SDAVolumeLicense;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.sda.properties.SettingPreferences;
import com.ti.et.utils.PlatformManager;
import com.ti.et.utils.SDAUtil;
import com.ti.et.utils.TILogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Vendor 1 implementation of license manager
 */
public final class SDAVendor1Impl extends SDALicenseMgr {

    /**
     * A server list entry equal to this, in any letter case, makes loadConcurrentLicense pass a
     * null contact server so the library searches by broadcast, and afterwards read back and store
     * whichever server answered.
     */
    private static final String BROADCAST = "broadcast";
    private static final String LICENSE_FILE_NAME = "lservrc";
    /**
     * Relative location appended to the shared data folder by getLicenseFile; File.separator keeps
     * the path valid on each platform the product runs on.
     */
    private static final String LICENSE_PATH = "license" + File.separator + LICENSE_FILE_NAME;
    /**
     * Used in two places: as the most network fingerprints counted against the MAXFP budget in
     * getLockingCodes, and as the divisor that turns a key's remaining time into the heartbeat
     * interval in loadConcurrentLicense.
     */
    private static final int HEARTBEAT_NUMBER = 3;
    /**
     * Longest server name handed to VLSsetContactServer; configured names that are longer are cut
     * to this many characters before contacting.
     */
    private static final int DEF_VENDOR1_SERVNAME = 63;

    /**
     * Decoded end years at or beyond this value are treated as perpetual by getCurrentLicense and
     * decodeExpDate, while smaller years count as an expiring license.
     */
    private static final int PERPETUAL_YEAR = 2500;
    /**
     * Handle of the license currently held. The load methods refuse to run while it is valid, and
     * releaseLicense, revalidateLicense, getLicenseHandle and isValidLicense all act on it.
     */
    private Handle32 handle;
    /**
     * Static, so one successful initialize covers every instance until shutdown clears it, and
     * later initialize calls return at once.
     */
    private static boolean initialized = false;
    /**
     * Set once the decoding library has gone through setup in decodeLicense or decodeExpDate. It
     * is set even when that setup only logged an exception, so setup is attempted a single time.
     */
    private static boolean sfntInitialized = false;
    /**
     * Server that granted the concurrent license, or null while the license is local; it only
     * appears in renewal error messages.
     */
    private String server = null;
    /**
     * Commuter keys left on the concurrent license as reported when it was acquired;
     * isBorrowingEnabled tests whether this is above zero.
     */
    private long commuterKeys = 0;
    /**
     * Becomes true when setFeatureDirty finds the decoded license file holds both subscription and
     * permanent entries; from then on getExpDate reports -1.
     */
    private boolean isFeatureDirty = false;

    /**
     * Strategy that performs library start-up and license installation and supplies the
     * LSAPIHelper used by every licensing call in this class.
     */
    private final RMSInitialization rmsInitBehavior;

    /**
     * Lazily created by getLSDCODEAPIHelper and shared by all instances for decoding license
     * lines.
     */
    private static LSDCODEAPIHelper lsdcodeapiHelper;

    /** Maximum number of fingerprints to collect */
    private static final int MAXFP = 6;

    /** Maximum number of indices */
    private static final int MAXINDEX = 400;
    /**
     * Static grace flag set from outside. In grace mode loadLicense tries a concurrent server
     * first, a concurrent success yields SDAGraceLicense, and getLastFeatureName skips reading the
     * license file.
     */
    private static boolean grace = false;
    /**
     * Cleared by getLockingCodeString when no locking code was gathered or gathering threw;
     * hasMacAddress reports it.
     */
    private boolean hasMacAdress = true;
    /**
     * Set by getLastFeatureName when the decoded feature name is a key of hash whose value matches
     * the configured feature.
     */
    private boolean chineseLicense = false;
    /**
     * Static status code collected while loading. Once the concurrent loop records "c14" it keeps
     * it, and the load methods throw whatever is here, defaulting to "c16" when nothing set it.
     */
    private static String lastError;

    /**
     * Filled by getCurrentLicense with one entry per decoded license line, then read and discarded
     * by setFeatureDirty; loadLicense also scans it for expired subscriptions on error 37.
     */
    private List<SDALicense> featureList;
    protected static final String FEATURE_VERSION = "1.0";

    /**
     * Maps a decoded feature name to the configured feature name it may stand for;
     * getLastFeatureName uses the key as the feature when its value equals the configured one,
     * ignoring case.
     */
    public static HashMap<String, String> hash = new HashMap<String, String>();
    static {
        hash.put("TI-NspSEch", "TI-NspireSE");
        hash.put("TI-NspTEch", "TI-NspireTE");
        hash.put("TI-NspCASSEch", "TI-NspireCASSE");
        hash.put("TI-NspCASTEch", "TI-NspireCASTE");
        hash.put("TI-NspNavLTch", "TI-NspNavLT");
        hash.put("TI-NspNavHHch", "TI-NspNavHH");
    }
    /**
     * Value passed to LSUpdate as the grace switch argument: -1 on this instance's first renewal
     * and 1 for every renewal after it.
     */
    private int ulGraceSwitchToNetwork = -1;

    public static void setGrace(boolean g) {
        grace = g;
    }

    public static boolean isGrace() {
        return grace;
    }

    /**
     * Starts with an empty Handle32 that the load methods later replace with the handle the
     * library fills in for an acquired license.
     */
    public SDAVendor1Impl(String feature, ActivationListener listener, RMSInitialization rmsInitBehavior) {
        super(feature, listener);
        handle = new Handle32();
        this.rmsInitBehavior = rmsInitBehavior;
    }

    /**
     * Asks the library for the seconds left in the trial of the current feature and converts them
     * with integer division, so 200000 seconds gives 2 days and 86399 seconds gives 0. A nonzero
     * status or a library exception is logged and the result is 0.
     */
    @Override
    public int getTrialRemainingDays() {

        int error;
        int days = 0;
        try {
            Int32Buffer trialSeconds = new Int32Buffer();
            error = getLSAPIHelper().VLSgetTrialPeriodLeft(feature, FEATURE_VERSION, trialSeconds, null);
            if (error == 0) {
                days = trialSeconds.get() / 60 / 60 / 24;
            } else {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error getting remaining trial: " + error);
            }
        } catch (LicenseEnforcementException e) {
            // The exception may carry its code only inside the message text, so getCaffeErrorCode
            // recovers it before logging.
            int errorCode = getCaffeErrorCode(e);
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving remaining trial period: "
                    + errorCode);
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());

        }

        return days;
    }

    /**
     * Returns the properties from SfntProperties that decodeLicense and decodeExpDate pass to the
     * decoding library's init before its first use.
     */
    protected static Properties loadPropertiesByOs() {
        Properties p = null;

        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Initializing Safenet Libraries on PC");
        p = SfntProperties.createSfntProperties().getProperties();
        return p;
    }

    /**
     * Runs once for the class: after the static flag is set, later calls return 0 immediately. The
     * strategy's rmsInit gets the feature, version and license file path, and the library version
     * is then logged, with a failure only warned about. The flag is set after rmsInit returns, so
     * when rmsInit throws, the next call tries again.
     */
    @Override
    public int initialize() throws ActivationException {

        if (initialized) {
            return 0;
        }

        String licenseFileName = getLicenseFile();
        rmsInitBehavior.rmsInit(feature, FEATURE_VERSION, licenseFileName);

        checkLicenseVendorInfo();
        initialized = true;

        return 0;
    }

    /**
     * Never returns false: when the license file cannot be written, including when it does not
     * exist, an ActivationException with code c01 wrapping NoSuchFileException is thrown instead.
     */
    @Override
    public boolean isLicenseWriteable() throws ActivationException {
        File file = new File(getLicenseFile());
        if (!file.canWrite()) {
            throw new ActivationException(new NoSuchFileException(LICENSE_FILE_NAME),
                    ActivationProcessId.LICENSE_INITIALIZATION, "c01", "Could not write on " + "license file");
        }
        return true;
    }

    /**
     * Logs the RMS library version when VLSgetLibInfo succeeds; a library exception only produces
     * a warning, so initialization goes on.
     */
    private void checkLicenseVendorInfo() {
        LibVersionInfo versionInfo = new LibVersionInfo();
        try {
            if (0 == getLSAPIHelper().VLSgetLibInfo(versionInfo)) {
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "RMS version: " + versionInfo.szVersion.get());
            }
        } catch (LicenseEnforcementException e) {
            TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "RMS version not available due to: "
                    + e.getMessage());
        }
    }

    /**
     * Builds the license file path from the shared data folder, adding a separator only when the
     * folder lacks a trailing one, so both "/data" and "/data/" become "/data/license/lservrc" on
     * a Unix-style system.
     */
    private String getLicenseFile() {
        String path = ProductInfo.getSharedDataFolder();
        if (path.endsWith(File.separator)) {
            path += LICENSE_PATH;
        } else {
            path += File.separator + LICENSE_PATH;
        }
        TILogger.logDetail(SDAVendor1Impl.class.getSimpleName(), "Loading license file from: " + path);
        return path;
    }

    public static int getClassroomSelector() {
        return 20;
    }

    /**
     * Collects the single fingerprint for selector 1024 used when only that code is wanted. The
     * set holds a null entry when the lookup returned null, which getLockingCodeString skips when
     * writing codes. When the lookup throws, the method returns null and the caller's catch-all
     * handles it.
     */
    private LinkedHashSet<Fingerprint> getMALLockingCodes() {
        LinkedHashSet<Fingerprint> fingerprints = null;
        try {
            Fingerprint mal = getSingleFingerPrint(1024);
            fingerprints = new LinkedHashSet<Fingerprint>();
            fingerprints.add(mal);
        } catch (Exception e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error while retrieving MAL Fingerprint");
        }
        return fingerprints;
    }

    /**
     * Returns the locking codes of this machine
     * 
     * @return List of locking codes, never null
     */
    private LinkedHashSet<Fingerprint> getLockingCodes() {
        LinkedHashSet<Fingerprint> networkLockingCodes = null;
        LinkedHashSet<Fingerprint> hdSerialLockingCodes = null;
        Fingerprint hdSinge = null;
        // Budget of fingerprints still to fetch, starting at MAXFP (6) and reduced by what each
        // earlier stage found, so later stages only ask for what can still fit.
        int remainingPrints = MAXFP;
        try {
            hdSinge = getSingleFingerPrint(4);
        } catch (Exception e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error while retrieving HD Id Fingerprint");
        }

        // The HD id fingerprint uses one slot of the budget only if it was actually found.
        remainingPrints -= (hdSinge != null) ? 1 : 0;

        try {

            // Network codes are fetched with the budget that remains, for example 5 when the HD id
            // was found.
            networkLockingCodes = getFingerPrints(16, remainingPrints);
        } catch (Exception e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error while retrieving Network Fingerprints");
            TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), e.getMessage());
        }
        // Network codes count against the budget at most HEARTBEAT_NUMBER times. With an HD id and
        // 5 network codes, the budget for HD serials is 6 - 1 - 3 = 2; with an HD id and 2 network
        // codes it is 6 - 1 - 2 = 3.
        remainingPrints -= (networkLockingCodes != null) ? (networkLockingCodes.size() > HEARTBEAT_NUMBER ? HEARTBEAT_NUMBER
                : networkLockingCodes.size())
                : 0;

        try {
            // HD serial codes get whatever budget is left; getFingerPrints returns null at once
            // when that budget is 0.
            hdSerialLockingCodes = getFingerPrints(2048, remainingPrints);
        } catch (Exception e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error while retrieving HD Serial Fingerprints");
        }
        // Selector order: 16 = network, 4 = HD id, 2048 = HD serial
        int[] priorityOfLockCodes =

        {
                16,
                PlatformManager.isMac() ? 2048 : 4,
                16,
                PlatformManager.isMac() ? 4 : 2048,
                16,
                2048,
                16,
                2048,
                16,
                2048,
                16,
                2048
        };

        // Interleaves the three sources by walking the priority array: each slot takes the next
        // unused code of its kind, and a kind that has run out leaves its slot empty. With an HD
        // id, network codes N1 and N2 and serials S1 to S3 on a non-Mac machine, the walk yields
        // N1, HD, N2, S1, S2, S3 and then stops at six.
        Iterator<Fingerprint> hdSerialLockingCodesIterator = hdSerialLockingCodes.iterator();
        Iterator<Fingerprint> networkLockingCodesIterator = networkLockingCodes.iterator();
        // LinkedHashSet keeps the order chosen by the walk, which is the order the codes later
        // appear in the locking code string.
        LinkedHashSet<Fingerprint> lockingCodes = new LinkedHashSet<Fingerprint>();
        for (int i = 0; i < priorityOfLockCodes.length; i++) {
            switch (priorityOfLockCodes[i]) {
                case 4:
                    if (null != hdSinge) {
                        lockingCodes.add(hdSinge);
                    }
                    break;
                case 2048:
                    if (null != hdSerialLockingCodesIterator && hdSerialLockingCodesIterator.hasNext()) {
                        lockingCodes.add(hdSerialLockingCodesIterator.next());
                    }
                    break;
                case 16:
                    if (null != networkLockingCodesIterator && networkLockingCodesIterator.hasNext()) {
                        lockingCodes.add(networkLockingCodesIterator.next());
                    }
                    break;
                default:
                    break;
            }
            // Stops as soon as MAXFP codes are collected, so later slots in the priority array are
            // never consulted.
            if (lockingCodes.size() == MAXFP) {
                break;
            }
        }
        return lockingCodes;
    }

    /**
     * Returns a single finger print based on the one selector passed in
     * 
     * @param tiSelector
     *            The selector to use while retrieving the fingerprint
     * @return the single fingerprint for the given selector, null if an
     *         exception occurred or no fingerprint could be found
     * @throws Exception
     */

    private Fingerprint getSingleFingerPrint(int tiSelector) throws Exception {
        Fingerprint print = null;
        try {
            int status;
            // The MachineId must be initialized by VLSinitMachineID before VLSgetMachineID fills
            // it; a nonzero init status ends the lookup with null.
            MachineId ml = new MachineId(true);
            status = getLSAPIHelper().VLSinitMachineID(ml);
            if (status != 0) {
                TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "VLSinitMachineID with status: " + status);
                return null;
            }

            Int32Buffer usedSelector = new Int32Buffer();
            // The library reports in usedSelector which selector it actually used. A nonzero
            // status is only logged, and the conversion below still runs.
            status = getLSAPIHelper().VLSgetMachineID(tiSelector, ml, usedSelector);
            if (status != 0) {
                if (status == 211) {
                    TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(),
                            "VLSgetMachineID:VLS_ERROR_NO_MORE_FINGERPRINT_VALUE :" + status);
                } else if (status == 212) {
                    TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(),
                            "VLSgetMachineID:VLS_ERROR_FINGERPRINT_VALUE_NOT_FOUND");
                } else {
                    TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "VLSgetMachineID: " + status);
                }

            }

            NativeStringBuffer code = new NativeStringBuffer();
            // Converts the machine ID for the selector the library used into a lock code string in
            // the native buffer; a nonzero status is logged and does not stop the method.
            status = getLSAPIHelper().VLSmachineIDToLockCodeEx(ml, usedSelector.get(), code, code.size(), 0);

            if (status != 0) {
                TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "VLSmachineIDToLockCodeEx with status: "
                        + status);
            }

            // A fingerprint is kept only when the library used exactly the requested selector. A
            // substituted selector is logged with the discarded code, and the result is null.
            if (usedSelector.get() == tiSelector) {
                // The selector is the same
                print = new Fingerprint(usedSelector.get(), code.buffer.get());
            } else {
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "\tThe selector has changed : "
                        + usedSelector.get());
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "\tTISelector : " + tiSelector);
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "\tIgnoring locking code : \t"
                        + code.buffer.get());
                print = null;
            }

        } catch (LicenseEnforcementException e) {
            // Library exceptions are logged, and because print is only assigned after every
            // library call, the method then returns null.
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "VLSgetMachineID Error Code-" + e.getErrorCode());
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "VLSgetMachineID Error Message-"
                    + e.getErrorMessage());
        }

        return print;
    }
    /**
     * Return a List of lockCodes
     * 
     * @param tiSelector
     *            The selector to use while retrieving the machine ids
     * @param maxFound
     *            The maximum number of fingerprints to retrieve
     */
    private LinkedHashSet<Fingerprint> getFingerPrints(int tiSelector, int maxFound) throws Exception {
        // A zero budget returns null, not an empty set, so the caller sees no codes without any
        // library call being made.
        if (maxFound == 0)
            return null;

        int lockCodesFound = 0;
        int status = 0;
        LinkedHashSet<Fingerprint> lockingCodes = new LinkedHashSet<Fingerprint>();
        // One MachineId is initialized once and reused for every index of the enumeration below.
        MachineId ml = new MachineId(true);
        try {

            status = getLSAPIHelper().VLSinitMachineID(ml);
            if (status != 0) {
                TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "VLSinitMachineID : " + status);
                return lockingCodes;
            }

            int idx;
            Int32Buffer usedSelector = new Int32Buffer();

            // Enumerates up to MAXINDEX numbered machine IDs for the selector. The loop ends early
            // on status 211, once lockCodesFound exceeds maxFound, or when the conversion call
            // throws into the outer catch.
            for (idx = 0; idx < MAXINDEX; idx++) {
                if (lockCodesFound > maxFound) {
                    break;
                }

                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Obtaining code at idx: " + idx
                        + " lockCodeFound : " + lockCodesFound);

                // Network selectors are enumerated with a different index mode
                int flagType;
                // Selectors containing the 0x10 bit, such as 16 for network codes per the comment
                // in getLockingCodes, use index mode 1; every other selector uses mode 8.
                if ((tiSelector & 0x10) != 0) {
                    flagType = 1;
                } else {
                    flagType = 8;
                }

                // An exception from the numbered lookup is logged for this index, and the loop
                // goes on to the status check below.
                try {
                    status = getLSAPIHelper().VLSgetNumberedMachineID(tiSelector, ml, usedSelector, flagType, idx,
                            0);
                } catch (LicenseEnforcementException e) {
                    TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Discarding index " + idx);
                }

                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), " Status VLSgetNumberedMachineID : " + status);
                // Status 211 ends the enumeration entirely, while 212 and any other nonzero status
                // skip only the current index and move on.
                if (status != 0) {
                    if (status == 211) {
                        printErrorMessage(status, "VLSgetNumberedMachineID:VLS_ERROR_NO_MORE_FINGERPRINT_VALUE");
                        break;
                    } else if (status == 212) {
                        printErrorMessage(status, "VLSgetNumberedMachineID:VLS_ERROR_FINGERPRINT_VALUE_NOT_FOUND");
                    } else {
                        printErrorMessage(status, "VLSgetNumberedMachineID");
                    }

                    continue;

                }

                NativeStringBuffer code = new NativeStringBuffer();

                status = getLSAPIHelper().VLSmachineIDToLockCodeEx(ml, usedSelector.get(), code, code.size(), 0);
                if (status != 0) {
                    if (status == 148) {
                        TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "API is not yet supported");
                    } else {
                        TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "VLSmachineIDToLockCodeEx : " + status);
                    }
                }
                // Only codes produced with the requested selector are counted and added to the
                // set; a substituted selector is logged and its code ignored.
                if (usedSelector.get() == tiSelector) {
                    // The selector is the same
                    lockCodesFound++;
                    lockingCodes.add(new Fingerprint(usedSelector.get(), code.buffer.get()));
                } else {
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "\tThe selector has changed : "
                            + usedSelector.get());
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "\tTISelector : "
                            + Integer.toHexString(tiSelector));
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "\tIgnoring locking code : \t"
                            + code.buffer.get());
                }
            }

        } catch (LicenseEnforcementException e) {
            // Error 212 raised as an exception is treated as the normal end of enumeration and
            // logged at info level; any other code is logged as an error. Either way the codes
            // gathered so far are returned.
            if (212 == e.getErrorCode()) {
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                        "VLS_ERROR_FINGERPRINT_VALUE_NOT_FOUND-No more fingerprints to enumerate");
            } else {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error Code-" + e.getErrorCode());
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error Message-" + e.getErrorMessage());
            }

        }

        return lockingCodes;
    }

    /**
     * Formats the fingerprints as the count followed by selector:code pairs separated by ';', with
     * the selector in hex, so two codes for selectors 16 and 4 give "2;0x10:<code>;0x4:<code>".
     * macOnly picks the single selector-1024 set instead of the full set. An empty set or any
     * exception clears the MAC-address flag, and on exception the text built so far is returned.
     */
    @Override
    public String getLockingCodeString(boolean macOnly) {
        StringBuffer lockingCode = new StringBuffer("");
        try {
            LinkedHashSet<Fingerprint> lockingCodes = macOnly ? getMALLockingCodes() : getLockingCodes();
            Iterator<Fingerprint> iter = lockingCodes.iterator();

            lockingCode.append(lockingCodes.size());
            lockingCode.append(';');
            while (iter.hasNext()) {
                Fingerprint fp = null;
                fp = (Fingerprint) iter.next();
                if (null != fp) {
                    lockingCode.append("0x" + Integer.toHexString(fp.getSelector()) + ":");
                    lockingCode.append(fp.getCode());
                }
                // A ';' is appended after each entry that has another entry following it.
                if (iter.hasNext()) {
                    lockingCode.append(';');
                }
            }
            if (lockingCodes.isEmpty()) {
                setMacAddressFlag(false);
            }
            TILogger.logInfo(SafenetLicense.class.getSimpleName(), "Locking Codes" + lockingCode);

        } catch (Exception e) {
            TILogger.logError(SafenetLicense.class.getSimpleName(), "Error retrieving locking code", e);
            setMacAddressFlag(false);
        }

        return lockingCode.toString();
    }

    /**
     * Delegates installing a license string to the initialization strategy and returns its status
     * unchanged.
     */
    @Override
    public int addLicense(String licenseStr) throws LicenseEnforcementException {
        return rmsInitBehavior.addLicense(licenseStr);
    }

    private void setMacAddressFlag(boolean hasMacAdress) {
        this.hasMacAdress = hasMacAdress;

    }

    @Override
    public boolean hasMacAddress() {

        return hasMacAdress;
    }

    /**
     * Every licensing call in this class goes through this accessor, so each one uses the helper
     * that the initialization strategy set up.
     */
    public LSAPIHelper getLSAPIHelper() {
        return rmsInitBehavior.getLSAPIHelper();
    }

    /**
     * Synchronized lazy creation keeps a single LSDCODEAPIHelper even when decoding is first
     * triggered from two threads at once.
     */
    public static synchronized LSDCODEAPIHelper getLSDCODEAPIHelper() {
        if (lsdcodeapiHelper == null) {
            lsdcodeapiHelper = new LSDCODEAPIHelper();
        }
        return lsdcodeapiHelper;
    }

    /**
     * Tries each configured license server in order until one grants the feature, returning the
     * new license, or null when every server fails. A failed server leaves a code in the static
     * lastError and resets the contact server to "no-net" so later requests are not sent to it. On
     * success the handle, server and commuter key count become instance state, the heartbeat
     * interval is derived from the key's remaining time, and the heartbeat thread is started.
     * trialHandle is released only when trial is true, since the concurrent license then replaces
     * that trial.
     */
    private SDALicense loadConcurrentLicense(boolean trial, Handle32 trialHandle) throws ActivationException {

        int error;
        // This local handle shadows the field; it is copied to this.handle only after acquisition,
        // timer setup and feature info have all been handled.
        Handle32 handle = new Handle32();
        long expDate = 0;
        SDALicense lic = null;
        String[] lservers = SettingPreferences.getInstance().getLicenseServers();
        int maxNameLen = DEF_VENDOR1_SERVNAME;
        for (String serverName : lservers) {
            boolean searchBroadcast = false;
            // Null or empty entries in the server list are skipped without contacting anything.
            if (serverName != null && serverName.length() > 0) {
                if (serverName.equalsIgnoreCase(BROADCAST)) {
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Perform broadcast search for server");
                    // A null contact server asks the library to search for a server by broadcast.
                    serverName = null;
                    searchBroadcast = true;
                } else if (serverName.length() > maxNameLen) {
                    TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Server name " + serverName
                            + " truncated to " + maxNameLen + " characters)");
                    // For example, an 80-character server name is cut to its first 63 characters
                    // before being used.
                    serverName = serverName.substring(0, maxNameLen);
                }
                try {
                    error = getLSAPIHelper().VLSsetContactServer(serverName);
                    if (error != 0) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error setting server: " + error);
                        lastError = "c01";
                    } else {
                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Try retrieving concurrent license from "
                                + (searchBroadcast ? BROADCAST : serverName));
                        error = getLSAPIHelper().VLS_REQUEST(feature, FEATURE_VERSION, handle);
                        if (error != 0) {
                            // Once a server has reported no free seats (c14), later status
                            // failures leave that code in place, so the final exception reports
                            // missing seats rather than a later connection error.
                            if (null == lastError || !lastError.equals("c14")) {
                                if (error == -939519987) {
                                    TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(),
                                            "Found expired concurrent license");
                                    lastError = "c02";
                                } else if (error == 5 || error == 14 || error == 3 || error == -939519992) {
                                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error connecting to server "
                                            + serverName + ": " + error);
                                    lastError = "c03";
                                } else if (error == -939519998 || error == -939519994) {
                                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                            "No licenses available on server " + serverName + ": " + error);
                                    lastError = "c14";
                                } else if (error == 6) {
                                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                            "Found concurrent license locked to different node");
                                    lastError = "c15";
                                } else if (error == 18) {
                                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                            "No license found for feature/version");
                                    lastError = "c17";
                                } else {
                                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                            "Error retrieving concurrent license: " + error);
                                    lastError = "c01";
                                }
                            }
                            try {
                                // Resets the contact server so the next server attempt or a later
                                // local request does not keep talking to the server that just
                                // failed.
                                getLSAPIHelper().VLSsetContactServer("no-net");
                            } catch (LicenseEnforcementException e) {
                                TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                        "Error setting back standalone server: " + getCaffeErrorCode(e));
                                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                            }
                        } else {
                            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired concurrent license: "
                                    + error);
                            if (ProductInfo.isCELaptopEnabled()) {
                                // With classroom mode enabled, seat and login counts are refreshed
                                // for the newly acquired concurrent license.
                                getClassroomConcurrentInfo();
                            }

                            // Turns off the library's automatic renewal timer for this handle; a
                            // failure records c01, no license is returned, and the next server is
                            // tried.
                            error = getLSAPIHelper().VLSdisableAutoTimer(handle, 0);
                            if (error != 0) {
                                TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                        "Error disabling auto renewal: " + error);
                                lastError = "c01";
                            } else {
                                // After a broadcast search, the server that answered is read back
                                // and saved as the configured license server, so later runs
                                // contact it directly.
                                if (searchBroadcast) {
                                    NativeStringBuffer sbs = new NativeStringBuffer();
                                    sbs.buffer.set("");
                                    getLSAPIHelper().VLSgetContactServer(sbs, sbs.size);
                                    serverName = sbs.buffer.get();
                                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Found server " + serverName);
                                    SettingPreferences.getInstance().setLicenseServer(serverName);
                                }

                                // The trial handle from the earlier local attempt is released once
                                // a concurrent license is held; a release failure is only logged.
                                if (trial) {
                                    try {
                                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                                                "Release unneeded trial license");
                                        getLSAPIHelper().VLS_RELEASE(trialHandle);
                                    } catch (LicenseEnforcementException e) {
                                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                                "Error releasing trial license: " + getCaffeErrorCode(e));
                                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                                    }
                                }

                                FeatureInfo fInfo = new FeatureInfo();
                                fInfo.structSz.set(fInfo.size());
                                error = getLSAPIHelper().VLSgetFeatureInfo(feature, FEATURE_VERSION, 0, null, fInfo);
                                if (error != 0) {
                                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                            "Error retrieving license info: " + error);
                                    lastError = "c01";
                                } else {
                                    // death_day is later turned into a Date as seconds since the
                                    // epoch; a value of -1 leaves the license without an
                                    // expiration date.
                                    expDate = fInfo.death_day.get();
                                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired expiration date "
                                            + expDate);
                                }
                                this.server = serverName;
                                this.handle = handle;
                                // Saved so isBorrowingEnabled can tell whether this concurrent
                                // license offers commuter keys.
                                this.commuterKeys = fInfo.commuter_keys_left.get();
                                if (isGrace()) {
                                    lic = new SDAGraceLicense();
                                } else {
                                    lic = new SDAConcurrentLicense();
                                }
                                Int32Buffer vlsRemainingTime = new Int32Buffer();
                                getLSAPIHelper().VLSgetKeyTimeLeftFromHandle(this.handle, vlsRemainingTime);
                                // Integer division comes before the multiplication: a remaining
                                // key time of 600 gives 600 / 3 * 1000 = 200000, which is passed
                                // to the heartbeat as milliseconds.
                                int keyTime = vlsRemainingTime.get() / HEARTBEAT_NUMBER * 1000;
                                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                                        "Set Key Time to from handler " + keyTime + " milliseconds");

                                hbt.setKeyTime(keyTime);

                                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Start heartbeat");
                                // Starts the heartbeat thread only when it is not already running.
                                if (hbt != null && !hbt.isAlive()) {
                                    hbt.start();
                                }
                                if (expDate != -1)
                                    lic.setExpirationDate(getDateFromSeconds(expDate));
                                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Returning concurrent");
                                lic.setLicenseServer(server);
                                return lic;
                            }
                        }
                    }
                } catch (LicenseEnforcementException e) {
                    // Applies the same error-to-code mapping as the status path above, except that
                    // missing seats raised here ends the whole search with an exception.
                    int errorCode = getCaffeErrorCode(e);
                    // After a no-seats result, later exceptions move straight to the next server
                    // without logging or resetting the contact server.
                    if (null != lastError && lastError.equals("c14"))
                        continue;
                    if (errorCode == -939519987) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Found expired concurrent license");
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                        lastError = "c02";
                    } else if (errorCode == 5 || errorCode == 14 || errorCode == 3 || errorCode == -939519992) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error connecting to server "
                                + serverName + ": " + errorCode);
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                        lastError = "c03";
                    } else if (errorCode == -939519998 || errorCode == -939519994) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "No licenses available on server "
                                + serverName + ": " + errorCode);
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                        lastError = "c14";
                        // Unlike the status path, missing seats raised as an exception aborts the
                        // server loop with ActivationException c14.
                        throw new ActivationException(new IllegalStateException(
                                "No more seats available at server: " + serverName, e),
                                ActivationProcessId.LICENSE_LOADING, "c14",
                                "Attempted to connect a server with no more seats.");
                    } else if (errorCode == 6) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Found concurrent license locked to different node");
                        lastError = "c15";
                    } else if (errorCode == 18) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "No license found for feature/version");
                        lastError = "c17";
                    } else {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Error retrieving concurrent license: " + errorCode);
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                        lastError = "c01";
                    }

                    try {
                        getLSAPIHelper().VLSsetContactServer("no-net");
                    } catch (LicenseEnforcementException e2) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Error setting back standalone server: " + getCaffeErrorCode(e2));
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e2.getErrorMessage());
                    }
                }
            }
        }
        // null when no server granted a license; callers then fall back to other license kinds.
        return lic;
    }

    /**
     * Resolves the license for this feature in a fixed order: a grace renewal from a concurrent
     * server, then the local license (companion, borrowed or single), then any concurrent server,
     * and finally a local trial. Failures along the way only set lastError; when nothing is found,
     * an ActivationException carrying lastError, or c16 if none was set, is thrown. A local trial
     * is not returned right away: the concurrent servers are tried first and the trial is used
     * only if they all fail.
     */
    @Override
    public SDALicense loadLicense() throws ActivationException {
        boolean trial = false;
        Handle32 trialHandle = new Handle32();
        SDALicense lic = null;
        long trialPeriod = 0;
        long expDate = 0;
        // Remembers the configured feature so a trial is accepted only when decoding the license
        // file did not switch to a mapped feature name.
        String decodedFeatureBeforeLoadingLicense = feature;
        // lastError is static, so it is reset here to drop any code left by an earlier load.
        lastError = null;
        if (!initialized) {
            throw new ActivationException(new IllegalStateException("Call load license before initializing"),
                    ActivationProcessId.LICENSE_INITIALIZATION, "c01",
                    "Attempted to load license before initalizaing license manager");
        } else if (isHandleValid(handle)) {
            throw new ActivationException(new IllegalStateException(), ActivationProcessId.LICENSE_INITIALIZATION,
                    "c01", "Attempted to load license that has been already acquired");
        }

        try {
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Attempt to acquire license for feature (" + feature
                    + ") and version (" + FEATURE_VERSION + ")");
            // Decodes the license file, which also adds entries to featureList, and may switch the
            // feature to a mapped name from hash.
            this.feature = getLastFeatureName();

            if (isGrace()) {
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                        "Grace license found, trying to connect to server for renewal.");
                // In grace mode a server is tried first to replace the grace license; trial is
                // still false here, so no trial handle gets released.
                lic = loadConcurrentLicense(trial, trialHandle);
                if (null != lic) {
                    this.license = lic;
                    return license;
                }
            }

            int error;
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Set local server");
            // "no-net" points the library at the local license store instead of a license server.
            error = getLSAPIHelper().VLSsetContactServer("no-net");
            if (error != 0) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error setting local server: " + error);
                lastError = "c01";
            } else {
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Try retrieving local license");
                // The local license is requested into trialHandle, which becomes this.handle only
                // on the branches that keep a non-trial license or accept a trial.
                error = getLSAPIHelper().VLS_REQUEST(this.feature, FEATURE_VERSION, trialHandle);
                if (error != 0) {
                    if (error == -939519987) {
                        TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Found expired local license");
                        lastError = "c02";
                    } else if (error == 6) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Found local license locked to different node");
                        lastError = "c15";
                    } else if (error == 26) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Detected time tampering");
                        lastError = "c24";
                    } else {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving local license: "
                                + error);
                        lastError = "c11";
                    }
                } else {
                    error = getLSAPIHelper().VLSdisableAutoTimer(trialHandle, 0);
                    if (error != 0) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Error disabling auto renewal: " + error);
                        lastError = "c01";
                    } else {
                        FeatureInfo fInfo = new FeatureInfo();
                        fInfo.structSz.set(fInfo.size());

                        error = getLSAPIHelper().VLSgetFeatureInfo(this.feature, FEATURE_VERSION, 0, null, fInfo);

                        if (error != 0) {
                            TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                    "Error retrieving license info: " + error);
                            lastError = "c01";
                        } else {
                            // lic_type 1 is treated as a trial. For a trial the remaining days are
                            // read and the method falls through to the concurrent attempt after
                            // the try block.
                            trial = fInfo.lic_type.get() == 1L;
                            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired local "
                                    + (trial ? "trial" : "normal") + " license");
                            if (trial) {
                                trialPeriod = getTrialRemainingDays();
                                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired trial period "
                                        + trialPeriod + " days");
                            }
                            // getExpDate returns -1 when the decoded file mixed subscription and
                            // permanent entries; -1 later means no expiration date, or a permanent
                            // single license.
                            expDate = getExpDate(fInfo.death_day.get());
                            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired expiration date "
                                    + expDate);
                            if (!trial) {
                                // Two non-null device entries mark a companion license; anything
                                // else continues with the borrowed and single license checks.
                                String deviceInfo[] = SDAUtil.getDeviceInfo();
                                if (null != deviceInfo && deviceInfo.length == 2 && null != deviceInfo[0]
                                        && null != deviceInfo[1]) {
                                    handle = trialHandle;
                                    lic = new SDACompanionLicense();
                                    lic.setDeviceNumber(deviceInfo[0]);
                                    lic.setDeviceVersion(deviceInfo[1]);
                                    if (expDate != -1) {
                                        // The expiration shown is the latest death_day across all
                                        // license entries for the feature, not just the one from
                                        // feature info.
                                        expDate = getLongestExpDate();
                                        lic.setExpirationDate(getDateFromSeconds(expDate));
                                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                                                "Returning subs license");
                                    }
                                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Returning companion");
                                } else {
                                    CommuterInfo commuterInfo = new CommuterInfo();
                                    error = -1;
                                    try {
                                        // A borrowed (commuter) license on this machine is
                                        // recognised by a zero status; an exception leaves error
                                        // at -1, which means none was found.
                                        error = getLSAPIHelper().VLSgetCommuterInfo(this.feature, FEATURE_VERSION, 1,
                                                commuterInfo);
                                    } catch (LicenseEnforcementException e) {
                                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                                                "No Borrowed License Found");
                                    }

                                    if (error == 0) {
                                        // A borrowed license is reported as a concurrent license
                                        // with its issuing server, and setCommuterData also takes
                                        // over trialHandle as the held handle.
                                        lic = setCommuterData(commuterInfo, trialHandle);
                                        if (expDate != -1) {
                                            expDate = getLongestExpDate();
                                            lic.setExpirationDate(getDateFromSeconds(expDate));
                                        }
                                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                                                "Returning Concurrent Borrowed");
                                    } else {
                                        handle = trialHandle;
                                        if (ProductInfo.isCELaptopEnabled()) {
                                            getClassroomSingleInfo();
                                        }
                                        // getSingleLicense may itself throw c25 when a claim
                                        // lookup comes back empty; that ActivationException is not
                                        // caught here and leaves this method.
                                        lic = getSingleLicense();
                                        // A real expiration makes this a subscription ending at
                                        // the latest death_day; -1 marks it permanent instead.
                                        if (expDate != -1) {
                                            expDate = getLongestExpDate();
                                            lic.setExpirationDate(getDateFromSeconds(expDate));
                                            lic.setSubscription(true);
                                        } else {
                                            lic.setPermanent(true);
                                            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                                                    "Returning perpetual license");
                                        }
                                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Returning single");
                                    }
                                }
                                this.license = lic;
                                return license;
                            }
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reached when the last line of the license file has fewer than two
            // whitespace-separated tokens, for example an empty file; an empty license is recorded
            // and the concurrent servers are still tried.
            lastError = "c01";
            this.license = new SDAEmptyLicense();
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Could not read any license code from the license file");
        } catch (LicenseEnforcementException e) {

            int errorCode = getCaffeErrorCode(e);
            // An expired local license is reported as c02, or as c18 when feature info shows the
            // expired license was a trial.
            if (errorCode == -939519987) {

                TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Found expired local license");
                lastError = "c02";
                // Just discover if it corresponds to trial
                try {
                    FeatureInfo fInfo = new FeatureInfo();
                    fInfo.structSz.set(fInfo.size());
                    int error = getLSAPIHelper().VLSgetFeatureInfo(feature, FEATURE_VERSION, 0, null, fInfo);
                    if (error != 0) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Error retrieving license info: " + error);
                    } else {
                        boolean expiredTrial = fInfo.lic_type.get() == 1L;
                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Expired "
                                + (expiredTrial ? "trial" : "normal") + " license");
                        if (expiredTrial) {
                            lastError = "c18";
                        }
                    }
                } catch (LicenseEnforcementException e2) {
                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving license info");
                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e2.getErrorMessage());
                }
            } else if (errorCode == 37) {

                // Error 37 becomes c02 when any decoded entry is an expired subscription, and c18
                // for an exhausted trial otherwise.
                boolean bComplete = false;
                for (int i = 0; i < featureList.size(); i++) {
                    if (featureList.get(i).isSubscription()) {
                        if (featureList.get(i).isExpired()) {
                            bComplete = true;
                        }
                    }
                    if (bComplete) {
                        break;
                    }
                }
                if (bComplete) {
                    lastError = "c02";
                    TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Found trial expired & subscription expired");
                } else {
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Exhausted trial license");
                    lastError = "c18";

                }
            } else if (errorCode == 6) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Found local license locked to different node");
                lastError = "c15";
            } else if (errorCode == 26) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Detected time tampering");
                lastError = "c24";
            } else {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving local license: " + errorCode);
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                lastError = "c11";
            }
        } catch (IOException e) {
            lastError = "c01";
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error decoding the license file");
        }

        // Every path that did not return a local license reaches here, including a found trial and
        // every caught error.
        lic = loadConcurrentLicense(trial, trialHandle);
        if (null != lic) {
            license = lic;
            return license;
        }

        if (trial) {
            if (ProductInfo.isCELaptopEnabled()) {
                getClassroomSingleInfo();
            }
            // A trial is returned only when the feature name was not switched by decoding;
            // otherwise c17 is set and the final exception follows.
            if (decodedFeatureBeforeLoadingLicense.equalsIgnoreCase(this.feature)) {
                handle = trialHandle;
                lic = new SDATrialLicense();

                lic.setTrialPeriod(trialPeriod);

                if (expDate != -1) {
                    lic.setExpirationDate(getDateFromSeconds(expDate));
                }
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Returning trial");
                license = lic;
                return license;
            } else {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "No license found for feature/version");
                lastError = "c17";
            }

        }

        // c16 is the fallback when no step recorded a more specific code.
        if (lastError == null) {
            lastError = "c16";

        }

        throw new ActivationException(new Exception("Loading license"), ActivationProcessId.LICENSE_INITIALIZATION,
                lastError, "No active license can be retrieved");

    }

    /**
     * Acquires only a local non-trial license (companion, borrowed or single) without trying any
     * server; a local trial ends in the final exception with c16. Errors are collected in a local
     * variable, so the static lastError is left untouched, and broken preconditions raise
     * IllegalStateException rather than ActivationException.
     */
    @Override
    public SDALicense loadLocalLicense() throws ActivationException {

        boolean trial = false;
        String errorMessage = null;
        Handle32 localHandle = new Handle32();
        long expDate = 0;
        if (!initialized) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                    "Attempted to load license before initalizaing license manager");
            throw new IllegalStateException("Attempted to load license before initalizaing license manager");
        } else if (isHandleValid(handle)) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                    "Attempted to load license that has been already acquired");
            throw new IllegalStateException("Attempted to load license that has been already acquired");
        }
        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Attempt to acquire license for feature (" + feature
                + ") and version (" + FEATURE_VERSION + ")");
        try {

            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                    "Iterating each feature installed to detect the current license");

            // The return value is ignored: the call decodes the license file for its side effects
            // on featureList and chineseLicense, and the feature field stays as configured.
            getLastFeatureName();
            int error = getLSAPIHelper().VLSsetContactServer("no-net");
            if (error != 0) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error setting local server: " + error);
                errorMessage = "c01";

            } else {

                error = getLSAPIHelper().VLS_REQUEST(feature, FEATURE_VERSION, localHandle);

                if (error != 0) {
                    if (error == -939519987) {
                        TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Found expired local license");
                        errorMessage = "c02";
                    } else if (error == 6) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Found local license locked to different node");
                        errorMessage = "c15";
                    } else if (error == 26) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Detected time tampering");
                        errorMessage = "c24";
                    } else {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving local license: "
                                + error);
                        errorMessage = "c11";
                    }
                } else {
                    error = getLSAPIHelper().VLSdisableAutoTimer(localHandle, 0);
                    if (error != 0) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Error disabling auto renewal: " + error);
                        errorMessage = "c01";
                    } else {
                        FeatureInfo fInfo = new FeatureInfo();
                        fInfo.structSz.set(fInfo.size());

                        error = getLSAPIHelper().VLSgetFeatureInfo(feature, FEATURE_VERSION, 0, null, fInfo);

                        if (error != 0) {
                            TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                    "Error retrieving license info: " + error);
                            errorMessage = "c01";
                        } else {
                            trial = fInfo.lic_type.get() == 1L;
                            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired local "
                                    + (trial ? "trial" : "normal") + " license");

                            expDate = getExpDate(fInfo.death_day.get());
                            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired expiration date "
                                    + expDate);
                            if (!trial) {
                                String deviceInfo[] = SDAUtil.getDeviceInfo();
                                if (null != deviceInfo && deviceInfo.length == 2 && null != deviceInfo[0]
                                        && null != deviceInfo[1]) {
                                    handle = localHandle;
                                    license = new SDACompanionLicense();
                                    license.setDeviceNumber(deviceInfo[0]);
                                    license.setDeviceVersion(deviceInfo[1]);
                                    if (expDate != -1) {
                                        // The companion license's expiration is decoded straight
                                        // from the license file by decodeExpDate rather than taken
                                        // from the library's feature info.
                                        decodeExpDate();
                                    }
                                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Returning companion");
                                } else {
                                    CommuterInfo commuterInfo = new CommuterInfo();
                                    error = -1;
                                    try {
                                        error = getLSAPIHelper().VLSgetCommuterInfo(feature, FEATURE_VERSION, 1,
                                                commuterInfo);
                                    } catch (LicenseEnforcementException e) {
                                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                                                "No Borrowed License Found");
                                    }

                                    if (error == 0) {
                                        // setCommuterData replaces both this.license and
                                        // this.handle with the borrowed license and localHandle.
                                        this.license = setCommuterData(commuterInfo, localHandle);
                                        if (expDate != -1) {
                                            expDate = getLongestExpDate();
                                            this.license.setExpirationDate(getDateFromSeconds(expDate));
                                        }
                                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                                                "Returning Concurrent Borrowed");
                                    } else {
                                        handle = localHandle;
                                        this.license = getSingleLicense();
                                        if (expDate != -1) {
                                            // decodeExpDate sets the expiration on this.license,
                                            // or null when the decoded year reaches
                                            // PERPETUAL_YEAR.
                                            decodeExpDate();
                                        }
                                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Returning single");
                                    }
                                }
                                return license;
                            }

                        }
                    }
                }
            }

        } catch (IOException e) {
            // An unreadable license file while decoding the feature name is reported as c01.
            errorMessage = "c01";
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error decoding license file: ");
        } catch (LicenseEnforcementException e) {
            int errorCode = getCaffeErrorCode(e);
            if (errorCode == -939519987) {

                TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Found expired local license");
                errorMessage = "c02";

                try {
                    FeatureInfo fInfo = new FeatureInfo();
                    fInfo.structSz.set(fInfo.size());
                    int error = getLSAPIHelper().VLSgetFeatureInfo(feature, FEATURE_VERSION, 0, null, fInfo);
                    if (error != 0) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Error retrieving license info: " + error);
                    } else {
                        trial = fInfo.lic_type.get() == 1L;
                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Expired "
                                + (trial ? "trial" : "normal") + " license");
                        if (trial) {
                            errorMessage = "c18";
                        }
                    }
                } catch (LicenseEnforcementException e2) {
                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving license info");
                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e2.getErrorMessage());
                }
            } else if (errorCode == 37) {

                // Unlike loadLicense, error 37 here is always reported as an exhausted trial, c18,
                // without checking featureList.
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Exhausted trial license");
                errorMessage = "c18";

            } else if (errorCode == 6) {

                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Found local license locked to different node");
                errorMessage = "c15";

            } else if (errorCode == 26) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Detected time tampering");
                errorMessage = "c24";
            } else {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving local license: " + errorCode);
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                errorMessage = "c11";
            }
        }

        if (errorMessage == null) {
            errorMessage = "c16";
        }

        throw new ActivationException(new Exception("Loading local license"),
                ActivationProcessId.LICENSE_INITIALIZATION, errorMessage, "Error acquiring any license");
    }

    /**
     * Acquires the local license and returns it only when feature info marks it as a trial
     * (lic_type 1); a non-trial local license ends in the c16 exception. Trial days and expiration
     * come straight from feature info here, not from getTrialRemainingDays or getExpDate, so the
     * decoded license file plays no part. It resets and sets the static lastError the same way
     * loadLicense does.
     */
    @Override
    public SDALicense loadTrialLicense() throws ActivationException {

        boolean trial = false;
        lastError = null;
        Handle32 trialHandle = new Handle32();
        long trialPeriod = 0;
        long expDate = 0;
        if (!initialized) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                    "Attempted to load license before initalizaing license manager");
            throw new IllegalStateException("Attempted to load license before initalizaing license manager");
        } else if (isHandleValid(handle)) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                    "Attempted to load license that has been already acquired");
            throw new IllegalStateException("Attempted to load license that has been already acquired");
        }
        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Attempt to acquire license for feature (" + feature
                + ") and version (" + FEATURE_VERSION + ")");
        try {
            int error;
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Set local server");
            error = getLSAPIHelper().VLSsetContactServer("no-net");
            if (error != 0) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error setting local server: " + error);
                lastError = "c01";
            } else {
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Try retrieving local license");
                error = getLSAPIHelper().VLS_REQUEST(feature, FEATURE_VERSION, trialHandle);
                if (error != 0) {
                    if (error == -939519987) {
                        TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Found expired local license");
                        lastError = "c02";
                    } else if (error == 6) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Found local license locked to different node");
                        lastError = "c15";
                    } else if (error == 26) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Detected time tampering");
                        lastError = "c24";
                    } else {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving local license: "
                                + error);
                        lastError = "c11";
                    }
                } else {
                    error = getLSAPIHelper().VLSdisableAutoTimer(trialHandle, 0);
                    if (error != 0) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Error disabling auto renewal: " + error);
                        lastError = "c01";
                    } else {
                        FeatureInfo fInfo = new FeatureInfo();
                        fInfo.structSz.set(fInfo.size());

                        error = getLSAPIHelper().VLSgetFeatureInfo(feature, FEATURE_VERSION, 0, null, fInfo);

                        if (error != 0) {
                            TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                    "Error retrieving license info: " + error);
                            lastError = "c01";
                        } else {
                            trial = fInfo.lic_type.get() == 1L;
                            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired local "
                                    + (trial ? "trial" : "normal") + " license");
                            trialPeriod = fInfo.trial_days_count.get();
                            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired trial period "
                                    + trialPeriod + " days");
                            expDate = fInfo.death_day.get();
                            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Acquired expiration date "
                                    + expDate);

                            if (trial) {
                                handle = trialHandle;
                                license = new SDATrialLicense();
                                ((SDATrialLicense) license).setTrialPeriod(trialPeriod);
                                if (expDate != -1) {
                                    license.setExpirationDate(getDateFromSeconds(expDate));
                                }
                                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Returning trial");
                                return license;
                            }
                        }

                    }
                }
            }

        } catch (LicenseEnforcementException e) {
            int errorCode = getCaffeErrorCode(e);
            if (errorCode == -939519987) {

                TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Found expired local license");
                lastError = "c02";

                try {
                    FeatureInfo fInfo = new FeatureInfo();
                    fInfo.structSz.set(fInfo.size());
                    int error = getLSAPIHelper().VLSgetFeatureInfo(feature, FEATURE_VERSION, 0, null, fInfo);
                    if (error != 0) {
                        TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                                "Error retrieving license info: " + error);
                    } else {
                        trial = fInfo.lic_type.get() == 1L;
                        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Expired "
                                + (trial ? "trial" : "normal") + " license");
                        if (trial) {
                            lastError = "c18";
                        }

                    }
                } catch (LicenseEnforcementException e2) {
                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving license info");
                    TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e2.getErrorMessage());
                }

            } else if (errorCode == 37) {

                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Exhausted trial license");
                lastError = "c18";

            } else if (errorCode == 6) {

                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Found local license locked to different node");
                lastError = "c15";

            } else if (errorCode == 26) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Detected time tampering");
                lastError = "c24";
            } else {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error retrieving local license: " + errorCode);
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                lastError = "c11";
            }
        }

        if (lastError == null) {
            lastError = "c16";

        }

        throw new ActivationException(new Exception("Loading trial license"),
                ActivationProcessId.LICENSE_INITIALIZATION, lastError, "Error acquiring any license");
    }

    /**
     * Stops the heartbeat thread, then releases the handle only when a license object is held.
     * license is cleared before VLS_RELEASE, so after a failed release the object is gone even
     * though an ActivationException c01 is thrown.
     */
    @Override
    public void releaseLicense() throws ActivationException {
        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Try releasing license");

        if (hbt != null && hbt.isAlive()) {
            hbt.shutdown();
            hbt.interrupt();
        }

        try {
            if (license != null) {
                license = null;
                int error = getLSAPIHelper().VLS_RELEASE(handle);
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "LSAPIHelper.VLS_RELEASE, status: " + error);
                if (error != 0) {
                    throw new ActivationException(new Exception("release license"),
                            ActivationProcessId.LICENSE_RELEASE, "c01", "Error releasing license: " + error);
                }
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Released license");
            }

        } catch (LicenseEnforcementException e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error releasing current license: "
                    + e.getErrorCode());
            throw new ActivationException(e, ActivationProcessId.LICENSE_RELEASE, "c01", "Error releasing license");
        }
    }

    /**
     * Switches from the held license to a borrowed one: the current handle is released, then
     * loadLocalLicense is expected to find the checked-out commuter license. If that fails, the
     * commuter code is returned and loadLicense reacquires a license, after which an
     * ActivationException c01 still signals that a concurrent license was obtained instead. If
     * even that fails, the listener is told, the manager shuts down and the process exits with -1.
     */
    @Override
    public void loadBorrowLicense() throws ActivationException {

        try {
            // The release runs whether or not a license object is held; a nonzero status throws
            // c01 before any load is attempted.
            int error = getLSAPIHelper().VLS_RELEASE(handle);
            if (error != 0) {
                throw new ActivationException(new Exception("release license"), ActivationProcessId.LICENSE_RELEASE,
                        "c01", "Error releasing license: " + error);
            } else if (license != null) {
                license = null;
            }

        } catch (LicenseEnforcementException e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error releasing current license: "
                    + e.getErrorCode());
            throw new ActivationException(e, ActivationProcessId.LICENSE_RELEASE, "c01", "Error releasing license");
        }
        try {
            loadLocalLicense();
            // The heartbeat is stopped only after the local load succeeded, so a failed switch
            // keeps it running for the fallback path.
            if (hbt != null && hbt.isAlive()) {
                hbt.shutdown();
                hbt.interrupt();
            }
        } catch (ActivationException ae) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error loading borrowed license: \n"
                    + ae.getMsgCode());
            try {
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                        "Release commuter code and load concurrent license instead");
                int error = getLSAPIHelper().VLSuninstallAndReturnCommuterCode(feature, FEATURE_VERSION,
                        "Returning commuter code");
                if (error != 0) {
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Error returning commuter code");
                }
            } catch (LicenseEnforcementException e) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error releasing commuter code: \n"
                        + e.getErrorMessage());
            }

            try {
                loadLicense();
            } catch (ActivationException e2) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), ae.getError());
                listener.validateLicenseResult(new ActivationResultEvent(e2.getMsgCode()));
                shutdown();
                // Ends the process after the listener has received the failure code and the
                // license manager has been shut down.
                System.exit(-1);
            }
            throw new ActivationException(new Exception(ae), ActivationProcessId.LICENSE_LOADING, "c01",
                    "Concurrent license was obtained instead");
        }

    }

    /**
     * Updates the license held by the given handle
     */
    private int updateLicense(Handle32 h) throws LicenseEnforcementException {

        try {
            int error;
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Updating license");
            // ulGraceSwitchToNetwork is -1 on this instance's first update and 1 afterwards,
            // because it is set right after the call.
            error = getLSAPIHelper().LSUpdate(h, ulGraceSwitchToNetwork, null, null, null);
            ulGraceSwitchToNetwork = 1;
            if (error != 0) {
                NativeStringBuffer temp = new NativeStringBuffer();
                // A nonzero status is turned into an exception carrying the library's message for
                // that code, so a normal return always yields 0.
                getLSAPIHelper().LSGetMessage(null, error, temp, 1024);
                throw new LicenseEnforcementException(error, temp.buffer.get());
            }
            return error;
        } catch (LicenseEnforcementException e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), " Error updating license:" + e.getErrorMessage());
            throw new LicenseEnforcementException(e.getErrorCode(), e.getErrorMessage() + ":VLS_UPDATE");
        }
    }

    /**
     * Renews the held license through updateLicense and then checks the renewal status, mapping
     * expiry to c02 and any other failure to c03 naming the server or "local". It requires an
     * initialized manager and a valid handle, and returns true whenever no exception was thrown.
     * In classroom mode it then refreshes seat and login counts for the kind of license held.
     */
    @Override
    public boolean revalidateLicense() throws ActivationException {

        int error;
        if (!initialized) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                    "Attempted to revalidate license before initalizaing license manager");
            throw new IllegalStateException("Attempted to revalidate license before initalizaing license manager");
        } else if (!isHandleValid(handle)) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                    "Attempted to revalidate license that has not been loaded");
            throw new IllegalStateException("Attempted to revalidate license that has not been loaded");
        }

        // revalidate license
        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                "Try renewing license from " + (server != null ? server : "local"));
        try {
            error = updateLicense(handle);

            if (error != 0) {
                if (error == -939519987) {
                    throw new ActivationException(new Exception("Revalidating license"),
                            ActivationProcessId.LICENSE_REVALIDATING, "c02", "Found expired license");
                } else {
                    throw new ActivationException(new Exception("Revalidating license"),
                            ActivationProcessId.LICENSE_REVALIDATING, "c03", "Error renewing license from "
                                    + (server != null ? server : "local"));
                }
            }
            error = getLSAPIHelper().VLSgetRenewalStatus();

            // Renewal statuses 21 and 22 are both accepted as success; every other value throws.
            if (error == 21 || error == 22) {
                // success
            } else if (error == -939519987) {
                throw new ActivationException(new Exception("Revalidating license"),
                        ActivationProcessId.LICENSE_REVALIDATING, "c02", "License has expired");
            } else {
                throw new ActivationException(new Exception("Revalidating license"),
                        ActivationProcessId.LICENSE_REVALIDATING, "c03", "Error renewing license from "
                                + (server != null ? server : "local") + ": " + error);
            }

        } catch (LicenseEnforcementException e) {
            if (getCaffeErrorCode(e) == -939519987) {

                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Found expired license");
                throw new ActivationException(e, ActivationProcessId.LICENSE_REVALIDATING, "c02",
                        "Found expired license");
            } else {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), e.getErrorMessage());
                throw new ActivationException(e, ActivationProcessId.LICENSE_REVALIDATING, "c03",
                        "Error renewing license from " + (server != null ? server : "local"));
            }
        }
        // SFNT License Revalidation always returns true!
        boolean renewed = true;
        if (ProductInfo.isCELaptopEnabled()) {
            if (hasBorrowedLicense()) {
                getClassroomBorrowedInfo();
            } else if (hasConcurrentLicense()) {
                getClassroomConcurrentInfo();
            } else {
                getClassroomSingleInfo();
            }
        }
        return renewed;
    }

    @Override
    public String getVersionString() {
        return "Vendor 1";
    }

    @Override
    public boolean isValidLicense() {
        return isHandleValid(handle);
    }

    /**
     * Cleans up the library only when initialized. The finally block runs the base shutdown and
     * clears the static flag even when cleanup throws, so a later initialize starts over.
     */
    @Override
    public void shutdown() throws ActivationException {
        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Shutting down license manager");

        if (!initialized) {
            return;
        }
        try {

            getLSAPIHelper().VLS_CLEANUP();
        } catch (LicenseEnforcementException e) {
            throw new ActivationException(e, ActivationProcessId.LICENSE_INITIALIZATION, "c01",
                    "Error cleaning up license manager: " + e.getErrorCode());
        } finally {
            super.shutdown();
            initialized = false;
        }
    }

    /**
     * Returns the raw handle value while the library reports the handle valid, and -1 otherwise.
     */
    @Override
    public int getLicenseHandle() {

        if (isHandleValid(handle)) {
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "handle.handle.get() *****  " + handle.handle.get());
            return handle.handle.get();
        } else {
            return -1;
        }
    }

    /**
     * A handle counts as valid when its status is 41, whether the library returns it or reports it
     * through the exception's code; any other outcome means invalid.
     */
    private boolean isHandleValid(Handle32 h) {
        boolean valid = false;
        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Try validating license handle");
        try {
            if (getLSAPIHelper().VLSgetHandleStatus(h) == 41) {
                valid = true;
            }
        } catch (LicenseEnforcementException e) {
            if (e.getErrorCode() == 41) {
                valid = true;
            }
        }

        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "isHandleValid valid: " + valid);

        return valid;
    }

    /**
     * Recovers a numeric code from an exception: the exception's own code is used when nonzero,
     * otherwise the text between the first '[' and the first ']' of the message is parsed. Hex
     * text keeps its low 32 bits as a signed int, so "[0xFFFFFFFF]" gives 4294967295 - 4294967296
     * = -1, while "[42]" is parsed as decimal 42. When parsing fails the error is logged and 0 is
     * returned.
     */
    private static int getCaffeErrorCode(LicenseEnforcementException e) {
        int errorCode = 0;
        errorCode = e.getErrorCode();
        if (errorCode == 0) {
            try {
                // The code is embedded in the message between square brackets
                String msg = e.getErrorMessage();
                String prefix = "[";
                String suffix = "]";
                String preError = msg.substring(msg.indexOf(prefix) + 1, msg.indexOf(suffix));
                if (preError.startsWith("0x")) {
                    long hexValue = Long.parseLong(preError.substring(2), 16);
                    // Subtracting 2^32 and casting maps hex values above 0x7FFFFFFF to negative
                    // ints and leaves smaller values unchanged after the cast wraps them back.
                    errorCode = (int) (hexValue - 0x100000000L);
                } else {
                    errorCode = Integer.parseInt(preError);
                }
            } catch (Exception e2) {
                TILogger.logError("SDAVImp", "Error parsing error code", e2);
            }
        }
        return errorCode;
    }

    /**
     * Library times are handled as seconds since the epoch, while Date needs milliseconds.
     */
    private static Date getDateFromSeconds(long seconds) {
        return new Date(seconds * 1000);
    }

    @Override
    public boolean isConnectedToServer() {
        boolean connected = false;
        // Only concurrent licenses can be connected, and any successful server-info call counts as
        // connected. With no license loaded the answer is false.
        if (license == null || !license.isConcurrent()) {
            return false;
        }
        ServerInfo license_server_info = new ServerInfo();
        String cser = license.getLicenseServer();
        int error = -1;
        try {
            // The server name comes from the license object, which for a borrowed license is the
            // commuter code's issuing server.
            error = getLSAPIHelper().VLSgetServInfo(cser, license_server_info, null, null);
        } catch (LicenseEnforcementException e) {
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Error Contacting Server due to: " + e.getMessage());
        }

        if (error == 0) {
            connected = true;
        }
        return connected;
    }

    /**
     * Reflects the commuter key count saved at the last concurrent acquisition; it stays 0 when no
     * concurrent license was acquired.
     */
    @Override
    public boolean isBorrowingEnabled() {
        return commuterKeys > 0;
    }

    /**
     * Returns exp unchanged unless the decoded license file mixed subscription and permanent
     * entries, in which case it returns -1. setFeatureDirty discards featureList on its first
     * call, so only that call evaluates the entries, and the dirty flag then stays set for later
     * calls.
     */
    private long getExpDate(long exp) {
        long expDate = -1;
        setFeatureDirty();
        if (!isFeatureDirty) {
            expDate = exp;
        }

        return expDate;
    }

    /**
     * Decodes the last line of the license file and returns its feature name when hash maps that
     * name to the configured feature, also flagging chineseLicense; otherwise the configured
     * feature is returned. For a decoded key K whose mapped value equals the configured feature
     * ignoring case, K is returned. In grace mode the file is not read at all.
     */
    @Override
    public String getLastFeatureName() throws IOException, ArrayIndexOutOfBoundsException, ActivationException {
        // If its grace License return default license, ignore
        // license in file
        if (isGrace()) {
            return this.feature;
        }
        String feature = decodeLicense(getLicenseValue(new File(getLicenseFile())));
        // hash.get returns null for names that are not mapped, so an unmapped decoded feature
        // falls through to the configured name.
        if (null != hash.get(feature)) {
            if (hash.get(feature).equalsIgnoreCase(this.feature)) {
                chineseLicense = true;
                return feature;
            }
        }
        return this.feature;
    }

    /**
     * Reads the whole file, passing each line through decodeLicense so featureList gets an entry
     * per decoded line, and returns the first two whitespace-separated tokens of the last line
     * joined by one space. A last line with fewer than two tokens, such as in an empty file,
     * raises ArrayIndexOutOfBoundsException. A start date still in the future raises the S29
     * ActivationException from decodeLicense.
     */
    private String getLicenseValue(File file) throws IOException, ArrayIndexOutOfBoundsException, ActivationException {

        String result = "";
        FileInputStream fstream = new FileInputStream(file.getAbsoluteFile());
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line = "";
        String lastLine = "";
        line = br.readLine();
        while (line != null) {
            lastLine = line;
            decodeLicense(lastLine);
            line = br.readLine();
        }
        // \\s splits on each single whitespace character, so two spaces in a row produce an empty
        // token between them.
        String lic[] = lastLine.split("\\s");

        result = lic[0] + " " + lic[1];
        // Closing the DataInputStream also closes the BufferedReader's underlying FileInputStream.
        in.close();

        return result;
    }

    /**
     * Decode License.
     *
     * @param licenseSys
     *            the license string
     * @return the (Current) feature name
     * @throws ActivationException
     */
    public String decodeLicense(String licenseSys) throws ActivationException {

        CodeT code = new CodeT(true);
        Handle32 h = new Handle32();
        String tempFeature = feature;

        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Decoding license");
        int error = 0;
        // The decoding library is set up once, shared through the static flag. A failed
        // VLScgInitialize ends the process with status 1, while other setup errors are only logged
        // and the flag is still set.
        if (!sfntInitialized) {
            try {
                Properties p = loadPropertiesByOs();
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Properties : " + p);
                getLSDCODEAPIHelper().init(p);
                try {
                    getLSDCODEAPIHelper().VLScgInitialize(h);

                } catch (LicenseDecodeException e) {
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                            "Cannot initialize license generation library with message:" + e.getErrorMessage());
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                            "Cannot initialize license generation library with error-code:" + e.getErrorCode());
                    System.exit(1);
                }
            } catch (Exception e) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error decoding license: " + e.getMessage());

            }
            sfntInitialized = true;
        }

        try {

            NativeStringBuffer licBuff1 = new NativeStringBuffer();
            Int32Buffer buflen = new Int32Buffer();
            // The buffer length tells the library how much room licBuff1 offers for the decoded
            // text.
            buflen.set(licBuff1.size());
            error = getLSDCODEAPIHelper().VLScgDecodeLicenseExt(h, licenseSys, licBuff1, buflen, code);
            // Decoded months are zero-based
            int month = (int) code.birth_month.get() + 1;
            // The start date is built as day/month/year, and a comparison result of -1 means the
            // start date is still ahead, raising S29 to the caller. This check runs on the decoded
            // fields before the decode status is examined.
            if (SDAUtil.compareCurrentdateVSStartdate(code.birth_day.get() + "/" + month + "/" + code.birth_year.get()) == -1) {

                throw new ActivationException(new IllegalStateException(
                        "Start date of subscription has not been reached. "), ActivationProcessId.LICENSE_LOADING,
                        "S29", "Start date of subscription has not been reached. ");
            }

            // Only a successful decode changes the returned name and adds an entry to featureList;
            // on failure the configured feature is returned.
            if (error == 0) {

                tempFeature = code.feature_name.get();

                getCurrentLicense(code);

            }

        } catch (LicenseDecodeException e) {
            // Decode failures are logged at info level and the configured feature name is
            // returned.
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                    "Could not decode license, with message:" + e.getErrorMessage());
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                    "Could not decode license, with error-code:" + e.getErrorCode());
        }

        return tempFeature;
    }

    private void setFeatureDirty() {
        // If this gets called more than once, do nothing
        if (null == featureList) {
            return;
        }
        // The feature is dirty only when at least one entry is a subscription and at least one
        // other entry is permanent; an entry counted as a subscription is not also checked for
        // permanence.
        boolean isSubscription = false, isPermanent = false;
        for (SDALicense lic : featureList) {
            if (lic.isSubscription()) {
                isSubscription = true;
            } else if (lic.isPermanent()) {
                isPermanent = true;
            }
        }
        // Destroy the list here.
        featureList = null;
        if (isSubscription && isPermanent) {
            isFeatureDirty = true;
        }
        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Is feature dirty? " + isFeatureDirty);
    }

    /**
     * Classifies one decoded license line and appends it to featureList, creating the list on
     * first use. A positive trial day count with a zero first locking criterion becomes a trial
     * entry; otherwise an end year below PERPETUAL_YEAR becomes a single license given the current
     * time as its expiration, and any later year a permanent single license. For example,
     * trialDays 30 with criterion 0 is a trial, while trialDays 30 with a nonzero criterion and
     * death_year 2499 is an expiring single license.
     */
    private void getCurrentLicense(CodeT code) {
        if (null == featureList) {
            featureList = new ArrayList<SDALicense>();
        }
        long trialDays = code.trialDaysCount.get();
        long death_year = code.death_year.get();
        long dateLockValue = code.client_locking_crit[0].get();

        if (trialDays > 0 && dateLockValue == 0) {
            SDATrialLicense lic = new SDATrialLicense();
            featureList.add(lic);
        } else {
            if (death_year < PERPETUAL_YEAR) {
                SDALicense lic = new SDASingleLicense();
                lic.setExpirationDate(new java.util.Date());
                featureList.add(lic);
            } else {
                SDALicense lic = new SDASingleLicense();
                lic.setPermanent(true);
                featureList.add(lic);
            }
        }
    }

    /**
     * Builds a borrowed concurrent license whose server is the commuter info's issuing server, and
     * makes the given handle the held one. Both this.license and this.handle are replaced before
     * the license is returned.
     */
    private SDALicense setCommuterData(CommuterInfo commuterInfo, Handle32 trialHandle) {
        String server = commuterInfo.issuing_server.get();
        handle = trialHandle;
        license = new SDAConcurrentLicense();
        ((SDALicense) license).setBorrowedLicense(true);
        ((SDALicense) license).setLicenseServer(server);
        TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Returning Concurrent Borrowed");
        return (SDALicense) license;
    }

    /**
     * Walks the feature's license entries by index and returns the largest death_day seen, or 0
     * when no entry was read successfully. The loop stops at the first nonzero status. Error 139
     * raised by the library is turned into a nonzero value to stop it, and any other library
     * exception is rethrown. Entries with death_day 100, 300 and 200 give 300.
     */
    private long getLongestExpDate() throws LicenseEnforcementException {
        long expDate = 0;
        int error = 0;
        NativeStringBuffer currentOutStatusBuff = new NativeStringBuffer();
        currentOutStatusBuff.buffer.set("");
        int index = 0;
        VLSLicenseInfo linfo = new VLSLicenseInfo();
        // structSz must hold the struct size before the call, as with the other info structs
        // filled in this class.
        linfo.structSz.set(linfo.size());
        do {
            try {
                error = getLSAPIHelper().VLSgetLicenseInfoExt(feature, FEATURE_VERSION, null, 0, currentOutStatusBuff,
                        currentOutStatusBuff.size, index++, linfo);
                if (error == 0 && linfo.death_day.get() > expDate) {
                    expDate = linfo.death_day.get();
                }

            } catch (LicenseEnforcementException e) {
                if (e.getErrorCode() == 139) {
                    // Stop enumerating licenses
                    error = -939519985;
                } else {
                    throw new LicenseEnforcementException(e.getErrorCode(), e.getErrorMessage());
                }

            }

        } while (error == 0);

        return expDate;

    }

    /**
     * Reads license entries by index and counts their logins with retrieveLoginsFromLicense. When
     * authroized is true the counts of all entries read are summed until a nonzero status or an
     * exception; otherwise only the first entry's count is returned. A library exception ends the
     * walk and the total so far is returned.
     */
    protected int retrieveLogins(boolean authroized) {
        VLSLicenseInfo curlinfo = new VLSLicenseInfo();
        int index = 0;
        int totalLogins = 0;
        int error = 0;
        try {
            while (error == 0) {
                error = getLSAPIHelper().VLSgetLicenseInfo(feature, FEATURE_VERSION, 0, null, 0,
                        index++, curlinfo);
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                        "output value of linfo:vendor_info :" + curlinfo.vendor_info.get());
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "status        :" + error);
                if (authroized) {
                    totalLogins += retrieveLoginsFromLicense(curlinfo);
                } else {
                    totalLogins = retrieveLoginsFromLicense(curlinfo);
                    break;
                }
            }
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                    "No more licenses to retrieve, index[" + index + "]");
        } catch (LicenseEnforcementException e) {
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Exception: No more licenses to retrieve, index["
                    + index + "]");
        }

        return totalLogins;
    }

    /**
     * Recomputes the inherited seat and login counts: seats from the feature's license count and
     * logins summed over every entry. If the feature info call fails or throws, seats stays 0.
     */
    protected void getClassroomConcurrentInfo() {
        int error = 0;
        logins = 0;
        seats = 0;
        FeatureInfo fInfo = new FeatureInfo();
        fInfo.structSz.set(fInfo.size());
        try {
            error = getLSAPIHelper().VLSgetFeatureInfo(feature, FEATURE_VERSION, 0, null, fInfo);
            if (error == 0) {
                seats = (int) fInfo.num_licenses.get();

            }
        } catch (LicenseEnforcementException e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error while retrieving seats");
        }

        logins = retrieveLogins(true);

    }

    /**
     * For a single license seats is fixed at 1 and logins comes from the first license entry only.
     */
    protected void getClassroomSingleInfo() {
        logins = 0;
        logins = retrieveLogins(false);
        seats = 1;
    }

    /**
     * Returns true only when the library call succeeds and reports isVirtualMachine as 1; a
     * nonzero status or exception is logged and gives false.
     */
    @Override
    public boolean isRunningOnVM() {
        VLSVMInfo vmInfo = new VLSVMInfo();

        boolean isVM = false;
        try {
            vmInfo.structSz.set(vmInfo.size());
            int status = getLSAPIHelper().VLSisVirtualMachine(vmInfo);
            if (status == 0) {
                isVM = vmInfo.isVirtualMachine.get() == 1;
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Is Virtual Machine = " + isVM);
            } else {
                TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Can't verify VM :" + status);
            }

        } catch (LicenseEnforcementException e) {
            TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Error verifying if is running on a VM : "
                    + e.getErrorMessage());
        }

        return isVM;
    }

    /**
     * Decodes the last line of the license file again and sets this.license's expiration from the
     * decoded end date, or null when the year is PERPETUAL_YEAR or later. It shares
     * decodeLicense's one-time library setup and its exit on a failed initialize. Every other
     * error, including a missing file, is only logged and leaves the expiration unchanged.
     */
    public void decodeExpDate() {
        CodeT code = new CodeT(true);
        Handle32 h = new Handle32();
        int error = 0;
        if (!sfntInitialized) {
            try {
                Properties p = loadPropertiesByOs();
                TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Properties : " + p);
                getLSDCODEAPIHelper().init(p);
                try {
                    getLSDCODEAPIHelper().VLScgInitialize(h);

                } catch (LicenseDecodeException e) {
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                            "Cannot initialize license generation library with message:" + e.getErrorMessage());
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(),
                            "Cannot initialize license generation library with error-code:" + e.getErrorCode());
                    System.exit(1);
                }
            } catch (Exception e) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error decoding license: " + e.getMessage());
            }
            sfntInitialized = true;
        }

        try {
            try {
                NativeStringBuffer licBuff1 = new NativeStringBuffer();
                Int32Buffer buflen = new Int32Buffer();
                buflen.set(licBuff1.size());
                // getLicenseValue decodes every line again, so featureList gains one entry per
                // line on each call.
                String licenseSys = getLicenseValue(new File(getLicenseFile()));
                error = getLSDCODEAPIHelper().VLScgDecodeLicenseExt(h, licenseSys, licBuff1, buflen, code);
                if (error == 0) {
                    Calendar expiration = Calendar.getInstance();
                    // death_month goes straight into Calendar, whose months are zero-based like
                    // the decoded months noted in decodeLicense; hours, minutes and seconds stay
                    // those of the current moment from getInstance.
                    expiration.set((int) code.death_year.get(), (int) code.death_month.get(),
                            (int) code.death_day.get());
                    TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "expiration calendar decodeExpDate "
                            + expiration.get(Calendar.YEAR));
                    if (expiration.get(Calendar.YEAR) < PERPETUAL_YEAR) {
                        license.setExpirationDate(expiration.getTime());
                    } else {
                        license.setExpirationDate(null);
                    }
                }

            } catch (LicenseDecodeException e) {
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                        "Could not decode license, with message:" + e.getErrorMessage());
                TILogger.logError(SDAVendor1Impl.class.getSimpleName(),
                        "Could not decode license, with error-code:" + e.getErrorCode());
            }

        } catch (Exception e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error decoding license: " + e.getMessage());

        }

    }

    /**
     * Chooses the local license class from feature info. Lock info starting with "400" triggers a
     * claim lookup on the claim number found in the vendor info; otherwise vendor info decides
     * whether the license is a volume license. An empty lookup result throws c25, and a found
     * serial starts a background inventory thread. Every non-volume case, including the claim path
     * and a library exception, returns an SDASingleLicense.
     */
    private SDALocalLicense getSingleLicense() throws ActivationException {

        SDALocalLicense lic = null;

        String vendorInfo = "";
        FeatureInfo fInfo = new FeatureInfo();
        fInfo.structSz.set(fInfo.size());

        try {
            getLSAPIHelper().VLSgetFeatureInfo(feature, FEATURE_VERSION, 0, null, fInfo);
            vendorInfo = fInfo.vendor_info.get();
            String clockLock = fInfo.cl_lock_info.get();
            if (null != clockLock && clockLock.startsWith("400")) {

                String claimnumber = null;
                // The claim number is the first run of word characters enclosed in '=' signs, so
                // vendor info "x=AB12=y" yields "AB12" once the signs are removed.
                Pattern p = Pattern.compile("=\\w+=");
                Matcher m = p.matcher(vendorInfo);
                if (m.find()) {
                    claimnumber = m.group();
                }
                if (claimnumber != null) {
                    claimnumber = claimnumber.replace("=", "");
                    String serial = claimLookup(claimnumber);
                    if (serial == null || serial.equals("")) {
                        TILogger.logError(SDAVendor1Impl.class.getName(), "Error getting claim number throwing c25");
                        lastError = "c25";

                        throw new ActivationException(new Exception("Single license Exception"),
                                ActivationProcessId.LICENSE_INITIALIZATION, lastError,
                                "Claim lookup is empty");

                    } else {
                        Thread inventoryThread = new Thread(new InventoryThread(serial));
                        inventoryThread.setName("Inventory Thread");
                        inventoryThread.start();
                    }
                }

            } else if (isVolumeLicense(vendorInfo)) {
                lic = new SDAVolumeLicense();
            }
        } catch (LicenseEnforcementException e) {
            TILogger.logError(SDAVendor1Impl.class.getSimpleName(), "Error while decoding Single License: "
                    + e.getErrorMessage());

        }
        if (lic == null) {
            lic = new SDASingleLicense();
        }

        return lic;
    }

    /**
     * Picks the first ':'-separated segment that is wholly "=word=", or the last segment when none
     * is. Digits only between the signs mean volume; otherwise a 'D' or 'F' as the third character
     * after the opening '=' does. "a:=123=" gives true, "=ABD1=" gives true because index 3 is
     * 'D', and "=ABC1=" gives false; empty vendor info gives false.
     */
    private boolean isVolumeLicense(String vendorInfo) {
        boolean isVolume = false;
        if (!vendorInfo.isEmpty()) {
            String vendorInfoArray[] = vendorInfo.split(":");
            String vendorInfoPick = null;

            Pattern p = Pattern.compile("=\\w+=");
            for (int i = 0; i < vendorInfoArray.length; i++) {
                vendorInfoPick = vendorInfoArray[i];
                if (p.matcher(vendorInfoPick).matches()) {
                    break;
                }
            }
            if (null != vendorInfoPick) {
                if (Pattern.compile("=\\d+=").matcher(vendorInfoPick).matches()) {
                    isVolume = true;
                } else {
                    Matcher m = Pattern.compile("=.+=").matcher(vendorInfoPick);
                    if (m.matches()) {
                        String part = m.group();
                        if (part.charAt(3) == 'D' || part.charAt(3) == 'F') {
                            isVolume = true;
                        }
                    }
                }
            }

        }

        return isVolume;
    }

    /**
     * Logs a warning naming the status and the API call; used by getFingerPrints for non-fatal
     * enumeration errors.
     */
    private static void printErrorMessage(int status, String method) throws Exception {

        TILogger.logWarning(SDAVendor1Impl.class.getSimpleName(), "Error Code: " + status + " while calling " + method);

    }

    @Override
    public boolean isChineseLicense() {
        return chineseLicense;
    }

    /**
     * Runs one inventory check for a serial after a random delay of up to seconds (300) seconds.
     * An interrupt only ends the wait early, and the check still runs.
     */
    class InventoryThread implements Runnable {
        int seconds = 300;
        String serial;

        @Override
        public void run() {

            Random r = new Random();
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Inventory check started");
            // nextInt(300000) yields a delay between 0 and 299999 milliseconds, so checks started
            // together spread over about five minutes.
            long sleep = r.nextInt(seconds * 1000);
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {

            }
            ActivationJNI.doInventory(serial);
            TILogger.logInfo(SDAVendor1Impl.class.getSimpleName(), "Inventory check completed");
        }

        public InventoryThread(String serial) {
            this.serial = serial;
        }
    }
}
