/*
 * Runs the license and activation facades end to end from the command line, with args[0] as the
 * shared data folder and args[1] as the license number. ProductInfo, LicenseAPI and ActivationAPI
 * are set up first because every later call goes through these facades. The license and activation
 * handlers share one Application, and print reads its last event after each step. The license is
 * initialized before its locking code is read, and it is released before shutdown.
 */
import com.ti.et.sda.Application;
import com.ti.et.sda.activation.ActivationAPI;
import com.ti.et.sda.activation.ActivationResultEvent;
import com.ti.et.sda.activation.SDAActivation;
import com.ti.et.sda.license.LicenseAPI;
import com.ti.et.sda.mock.MockProductInfo;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.sda.sfnt.ClientInitialization;
import com.ti.et.sda.sfnt.SafenetLicense;

import java.io.File;

/**
 * Plays the application that calls the library. Arguments: the shared data folder and a license
 * number to check and activate.
 */
public class Example {

    /**
     * Needs at least two arguments; with fewer, the args index throws
     * ArrayIndexOutOfBoundsException before any output.
     */
    public static void main(String[] args) {
        MockProductInfo productInfo = new MockProductInfo();
        productInfo.setSharedDataFolder(args[0]);
        ProductInfo.init(productInfo);
        Application app = new Application();
        LicenseAPI.init(new SafenetLicense(app, new ClientInitialization()));
        ActivationAPI.init(new SDAActivation(app));

        print(app, "initializeLicense", LicenseAPI.initializeLicense());
        print(app, "getLockingCodeString", LicenseAPI.getLockingCodeString(false));
        print(app, "isLicenseNumerValid", ActivationAPI.isLicenseNumerValid(args[1]));
        // The number must be set before saveWebFormFile, because that method writes it as the
        // request's first line, as WebPortalTest expects.
        ActivationAPI.setLicenseNumber(args[1]);
        File request = new File(args[0], "activation-request.txt");
        print(app, "saveWebFormFile " + request, ActivationAPI.saveWebFormFile(request));
        print(app, "isWebServiceEnabled", ActivationAPI.isWebServiceEnabled());
        print(app, "doActivation", ActivationAPI.doActivation());
        // loadLicense returns nothing worth printing; its effect shows in the description read on
        // the next line.
        LicenseAPI.loadLicense();
        print(app, "getLicenseDescription", LicenseAPI.getLicenseDescription());
        LicenseAPI.releaseLicense();
        LicenseAPI.shutdownLicense();
        print(app, "released and shut down", true);
    }

    /**
     * Before any event exists, getEvent gives null and only "call: result" is printed. Once an
     * event exists, it stays on the Application, so a later step may still show an earlier step's
     * codes.
     */
    private static void print(Application app, String call, Object result) {
        ActivationResultEvent event = app.getEvent();
        System.out.println(call + ": " + result + (event == null ? ""
                : "   (last event: " + event.getResultCode() + " " + event.getStatusCode() + ")"));
    }
}
