/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms;

import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.Challenge;
import com.sfnt.rms.structs.CommuterInfo;
import com.sfnt.rms.structs.CustomEx;
import com.sfnt.rms.structs.FeatureInfo;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.LibVersionInfo;
import com.sfnt.rms.structs.MachineId;
import com.sfnt.rms.structs.NativeStringBuffer;
import com.sfnt.rms.structs.ServerInfo;
import com.sfnt.rms.structs.VLSLicenseInfo;
import com.sfnt.rms.structs.VLSVMInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;

/**
 * License client API. The stand-in replaces a license checker and its license server, so it
 * grants no license: every license request answers NO_LICENSE and license enumerations end with
 * NO_MORE_LICENSES. The machine's fingerprints and the license file are real.
 */
public class LSAPIHelper {
    /** No license for this feature and version */
    public static final int NO_LICENSE = 18;
    /** End of a license enumeration */
    public static final int NO_MORE_LICENSES = 139;
    /** End of a fingerprint enumeration */
    public static final int NO_MORE_FINGERPRINT_VALUE = 211;
    /** This machine has no value for the fingerprint selector */
    public static final int FINGERPRINT_VALUE_NOT_FOUND = 212;
    /** The license file could not be written */
    public static final int LICENSE_FILE_ERROR = 1;

    private Properties properties;
    private String licenseFile;
    private String contactServer;
    private int timeoutInterval;
    private int errorHandle = 1;
    private ICallbackEx customExFunc;

    /** Feeds custom client information to the library. */
    public interface ICallbackEx {
        int callback(CustomEx data, Int32Buffer len);
    }

    public void init(Properties properties) throws LicenseEnforcementException {
        this.properties = properties;
    }

    public int VLSsetFileName(int type, String fileName, String reserved1, String reserved2)
            throws LicenseEnforcementException {
        this.licenseFile = fileName;
        return 0;
    }

    public int VLSinitialize() throws LicenseEnforcementException {
        return 0;
    }

    public int VLS_INITIALIZE() throws LicenseEnforcementException {
        return 0;
    }

    public int VLS_CLEANUP() throws LicenseEnforcementException {
        licenseFile = null;
        contactServer = null;
        return 0;
    }

    public int VLSerrorHandle(int flag) throws LicenseEnforcementException {
        this.errorHandle = flag;
        return 0;
    }

    /**
     * The callback is kept here but never called, whereas the library calls the registered
     * function to collect custom client information.
     */
    public int VLSsetCustomExFunc(ICallbackEx callback) throws LicenseEnforcementException {
        this.customExFunc = callback;
        return 0;
    }

    public int VLSdisableLocalRenewal() throws LicenseEnforcementException {
        return 0;
    }

    public int VLSsetTimeoutInterval(int seconds) throws LicenseEnforcementException {
        this.timeoutInterval = seconds;
        return 0;
    }

    public int VLSsetContactServer(String server) throws LicenseEnforcementException {
        this.contactServer = server;
        return 0;
    }

    public int VLSgetContactServer(NativeStringBuffer server, int size) throws LicenseEnforcementException {
        server.buffer.set(contactServer);
        return 0;
    }

    public int VLS_REQUEST(String feature, String version, Handle32 handle) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLS_RELEASE(Handle32 handle) throws LicenseEnforcementException {
        return 0;
    }

    /** No handle is ever held. */
    public int VLSgetHandleStatus(Handle32 handle) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSdisableAutoTimer(Handle32 handle, int state) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetFeatureInfo(String feature, String version, int index, String server, FeatureInfo info)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetLicenseInfo(String feature, String version, int trialOrNormal, String server, int reserved,
            int index, VLSLicenseInfo info) throws LicenseEnforcementException {
        return NO_MORE_LICENSES;
    }

    public int VLSgetLicenseInfoExt(String feature, String version, String server, int reserved,
            NativeStringBuffer status, int statusSize, int index, VLSLicenseInfo info)
            throws LicenseEnforcementException {
        return NO_MORE_LICENSES;
    }

    public int VLSgetCommuterInfo(String feature, String version, int index, CommuterInfo info)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSuninstallAndReturnCommuterCode(String feature, String version, String reason)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetTrialPeriodLeft(String feature, String version, Int32Buffer seconds, String server)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetKeyTimeLeftFromHandle(Handle32 handle, Int32Buffer seconds) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int LSUpdate(Handle32 handle, int graceSwitch, String reserved1, String reserved2, String reserved3)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetRenewalStatus() throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetServInfo(String server, ServerInfo info, String reserved1, String reserved2)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int LSGetMessage(Handle32 handle, int status, NativeStringBuffer message, int size)
            throws LicenseEnforcementException {
        // Only NO_LICENSE and NO_MORE_LICENSES get a description; any other status reads as
        // "Status " plus the number, where the library describes each of its own status codes. The
        // handle and size arguments are ignored.
        switch (status) {
            case NO_LICENSE:
                message.buffer.set("No license for this feature and version");
                break;
            case NO_MORE_LICENSES:
                message.buffer.set("No more licenses");
                break;
            default:
                message.buffer.set("Status " + status);
        }
        return 0;
    }

    public int VLSgetLibInfo(LibVersionInfo info) throws LicenseEnforcementException {
        // A fixed text stands in for the version, where the library reports its own version.
        info.szVersion.set("stand-in");
        return 0;
    }

    /** Asks the kernel whether it runs under a hypervisor. */
    public int VLSisVirtualMachine(VLSVMInfo info) throws LicenseEnforcementException {
        try {
            boolean vm = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream()
                    .anyMatch(l -> l.startsWith("flags") && l.contains(" hypervisor"));
            info.isVirtualMachine.set(vm ? 1 : 0);
            return 0;
        } catch (IOException e) {
            return FINGERPRINT_VALUE_NOT_FOUND;
        }
    }

    public int VLSinitMachineID(MachineId id) throws LicenseEnforcementException {
        id.selector = 0;
        id.value = null;
        return 0;
    }

    public int VLSgetMachineID(int selector, MachineId id, Int32Buffer usedSelector)
            throws LicenseEnforcementException {
        return VLSgetNumberedMachineID(selector, id, usedSelector, 0, 0, 0) == 0 ? 0 : FINGERPRINT_VALUE_NOT_FOUND;
    }

    public int VLSgetNumberedMachineID(int selector, MachineId id, Int32Buffer usedSelector, int indexType,
            int index, int reserved) throws LicenseEnforcementException {
        List<String> values = machineValues(selector);
        if (index >= values.size()) {
            return NO_MORE_FINGERPRINT_VALUE;
        }
        id.selector = selector;
        id.value = values.get(index);
        usedSelector.set(selector);
        return 0;
    }

    /** The lock code is the CRC-32 of the selector and the machine's value, in hex. */
    public int VLSmachineIDToLockCodeEx(MachineId id, int selector, NativeStringBuffer lockCode, int size, int flags)
            throws LicenseEnforcementException {
        if (id.value == null || id.selector != selector) {
            return FINGERPRINT_VALUE_NOT_FOUND;
        }
        CRC32 crc = new CRC32();
        crc.update((selector + ":" + id.value).getBytes(StandardCharsets.UTF_8));
        lockCode.buffer.set(String.format("%08X", crc.getValue()));
        return 0;
    }

    /** Appends the license string as a line of the license file, creating the file when missing. */
    public int VLSaddFeatureToFile(String license, String reserved1, String reserved2, Challenge challenge)
            throws LicenseEnforcementException {
        // Unlike the library, which checks a license string before adding it, this stub appends
        // any text unchecked and ignores the challenge. The file must have been named by
        // VLSsetFileName since the last VLS_CLEANUP, which clears it.
        if (licenseFile == null) {
            throw new LicenseEnforcementException(LICENSE_FILE_ERROR, "No license file is set");
        }
        try {
            Path file = Paths.get(licenseFile).toAbsolutePath();
            Files.createDirectories(file.getParent());
            Files.write(file, (license + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return 0;
        } catch (IOException e) {
            throw new LicenseEnforcementException(LICENSE_FILE_ERROR, "Cannot write " + licenseFile + ": " + e);
        }
    }

    /**
     * This machine's values for a selector: 16 the network adapters with a hardware address,
     * 4 the host id (/etc/machine-id), 2048 the disk serial numbers, 1024 the host name.
     */
    private static List<String> machineValues(int selector) {
        List<String> values = new ArrayList<>();
        try {
            switch (selector) {
                case 16:
                    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        byte[] mac = ni.getHardwareAddress();
                        if (mac != null && mac.length > 0) {
                            StringBuilder hex = new StringBuilder();
                            for (byte b : mac) {
                                hex.append(String.format("%02X", b));
                            }
                            values.add(hex.toString());
                        }
                    }
                    break;
                case 4:
                    Path machineId = Paths.get("/etc/machine-id");
                    if (Files.isReadable(machineId)) {
                        values.add(Files.readString(machineId).trim());
                    }
                    break;
                case 2048:
                    Path blocks = Paths.get("/sys/block");
                    if (Files.isDirectory(blocks)) {
                        try (var disks = Files.list(blocks)) {
                            for (Path disk : (Iterable<Path>) disks.sorted()::iterator) {
                                Path serial = disk.resolve("device").resolve("serial");
                                if (Files.isReadable(serial)) {
                                    values.add(Files.readString(serial).trim());
                                }
                            }
                        }
                    }
                    break;
                case 1024:
                    values.add(InetAddress.getLocalHost().getHostName());
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // an unreadable source gives no value
        }
        values.removeIf(String::isEmpty);
        return values;
    }
}
