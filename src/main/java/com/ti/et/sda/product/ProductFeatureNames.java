/*
 * Maps a numeric product id to three strings, a license feature name, a display title and a shared
 * data folder name, and keeps them with the id in static fields that every caller shares.
 * initForProductId must run first; each later successful call overwrites all four values, and the
 * getters for id, feature and folder throw IllegalStateException until then.
 * getFullShareDataFolder turns the folder name into a full path: on Mac under Library/Application
 * Support, and on any other platform under a ProgramData directory chosen by trying candidate
 * locations in turn. isProductIDForChina answers from a fixed id list and needs no initialization.
 */
package com.ti.et.sda.product;

import com.ti.et.utils.PlatformManager;
import com.ti.et.utils.TILogger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Class for getting product specific string to distinguish by product category (CAS, non-CAS, TE, etc).
 */
public class ProductFeatureNames {
    // log manager categories / product titles
    private static final String PROD_TITLE_NONCAS = "TI-Nspire\u2122 Student Software";
    private static final String PROD_TITLE_CAS = "TI-Nspire\u2122 CAS Student Software";
    private static final String PROD_TITLE_TE = "TI-Nspire\u2122 Teacher Software";
    private static final String PROD_TITLE_TECAS = "TI-Nspire\u2122 CAS Teacher Software";
    private static final String PROD_TITLE_NAVTS = "TI-Nspire\u2122 Navigator Teacher Software";
    private static final String PROD_TITLE_NAVTSNC = "TI-Nspire\u2122 Navigator\u2122 NC Teacher Software";
    private static final String PROD_TITLE_SV84 = "TI-SmartView\u2122 84 Plus";
    private static final String PROD_TITLE_SV73 = "TI-SmartView\u2122 73";
    private static final String PROD_TITLE_SV83 = "TI-SmartView\u2122 83 French";
    private static final String PROD_TITLE_SV_COLLEGE = "TI-SmartView\u2122 College Plus";
    private static final String PROD_TITLE_SV30X = "TI-SmartView\u2122 30XPro MV";
    private static final String PROD_TITLE_SV3034 = "TI-SmartView\u2122 30 34";
    private static final String PROD_TITLE_SV_CE_83 = "TI-SmartView\u2122 CE pour la famille TI-83";
    private static final String PROD_TITLE_SV_CE_84 = "TI-SmartView\u2122 CE for the TI-84 Plus Family";

    // Cx
    private static final String PROD_TITLE_CX_NONCAS = "TI-Nspire\u2122 CX Student Software";
    private static final String PROD_TITLE_CX_CAS = "TI-Nspire\u2122 CX CAS Student Software";
    /**
     * Only this title is public; the other titles can be read from outside only through the title
     * getters, after initialization.
     */
    public static final String PROD_TITLE_CX_TE = "TI-Nspire\u2122 CX Teacher Software";
    private static final String PROD_TITLE_CX_TECAS = "TI-Nspire\u2122 CX CAS Teacher Software";
    private static final String PROD_TITLE_CX_NAVTS = "TI-Nspire\u2122 CX Navigator\u2122  Teacher Software";

    // product ids
    public static final int PROD_ID_NONCAS = 33;
    public static final int PROD_ID_CAS = 34;
    public static final int PROD_ID_TE = 35;
    public static final int PROD_ID_TECAS = 36;
    public static final int PROD_ID_NAVTS = 37;
    /**
     * The values 49 and 50 equal PROD_ID_NAVIGATOR_C and PROD_ID_NAVIGATOR_LC below, and a switch
     * allows each value only once, so initForProductId names these ids by the latter constants.
     */
    public static final int PROD_ID_NAVTSCH = 49;
    public static final int PROD_ID_NAVTSNC = 48;
    public static final int PROD_ID_NAVTSNCCH = 50;
    public static final int PROD_ID_SV84 = 38;
    public static final int PROD_ID_SV73 = 39;
    public static final int PROD_ID_SV83 = 40;
    public static final int PROD_ID_SV_COLLEGE = 41;
    public static final int PROD_ID_SV30X = 42;
    public static final int PROD_ID_SV3034 = 43;

    /**
     * These are aliases with the values 37 and 48, so they reach the same switch cases as
     * PROD_ID_NAVTS and PROD_ID_NAVTSNC.
     */
    public static final int PROD_ID_NAVIGATOR = PROD_ID_NAVTS;
    public static final int PROD_ID_NAVIGATOR_L = PROD_ID_NAVTSNC;

    public static final int PROD_ID_SV_CE_83 = 51;
    public static final int PROD_ID_SV_CE_84 = 52;

    // Cx
    public static final int PROD_ID_CX_NONCAS = 53;
    public static final int PROD_ID_CX_CASSE = 54;
    public static final int PROD_ID_CX_TE = 55;
    public static final int PROD_ID_CX_CASTE = 56;
    public static final int PROD_ID_CX_NAVTS = 57;

    // product ids for China
    public static final int PROD_ID_CX_NONCAS_C = 58;
    /**
     * The ids 58 to 62 have no case in initForProductId, so passing any of them throws
     * IllegalArgumentException; they are also absent from CHINA_LIST.
     */
    public static final int PROD_ID_CX_CASSE_C = 59;
    public static final int PROD_ID_CX_TE_C = 60;
    public static final int PROD_ID_CX_CASTE_C = 61;
    public static final int PROD_ID_CX_NAVTS_C = 62;


    /**
     * The ids 44 to 47, 49 and 50 are exactly the values CHINA_LIST holds, and each of them has
     * its own case in initForProductId.
     */
    public static final int PROD_ID_NONCAS_C = 44;
    public static final int PROD_ID_CAS_C = 45;
    public static final int PROD_ID_TE_C = 46;
    public static final int PROD_ID_TECAS_C = 47;
    public static final int PROD_ID_NAVIGATOR_C = 49;
    public static final int PROD_ID_NAVIGATOR_LC = 50;

    /**
     * Membership uses Integer equality after autoboxing, so isProductIDForChina(49) is true and
     * isProductIDForChina(48) is false.
     */
    private static final List<Integer> CHINA_LIST = Arrays.asList(
            PROD_ID_NONCAS_C,
            PROD_ID_CAS_C,
            PROD_ID_TE_C,
            PROD_ID_TECAS_C,
            PROD_ID_NAVIGATOR_C,
            PROD_ID_NAVIGATOR_LC
    );


    // product feature vendor-speak
    private static final String FEATURE_NONCAS = "TI-NspireSE";
    private static final String FEATURE_CAS = "TI-NspireCASSE";
    private static final String FEATURE_TE = "TI-NspireTE";
    private static final String FEATURE_TECAS = "TI-NspireCASTE";
    private static final String FEATURE_NAVTS = "TI-NspNavHH";
    private static final String FEATURE_NAVTSNC = "TI-NspNavLT";
    private static final String FEATURE_SV84 = "TI-SmartView84";
    private static final String FEATURE_SV73 = "TI-SmartView73Explorer";
    private static final String FEATURE_SV83 = "TI-SmartView83Plusfr";
    private static final String FEATURE_SV_COLLEGE = "TI-SmartViewCollegePluse";
    private static final String FEATURE_SV30X = "TI-SmartView30XPROMV";
    private static final String FEATURE_SV3034 = "TI-SmartView30X34";
    private static final String FEATURE_SVCE_83 = "TISmartViewCE83";
    private static final String FEATURE_SVCE_84 = "TISmartViewCE84";

    // features for China
    private static final String FEATURE_NONCAS_CH = "TI-NspSEch";
    /**
     * China ids get these feature names but reuse the title and folder of their base product, so
     * id 45 differs from id 34 only in its feature.
     */
    private static final String FEATURE_CAS_CH = "TI-NspCASSEch";
    private static final String FEATURE_TE_CH = "TI-NspTEch";
    private static final String FEATURE_TECAS_CH = "TI-NspCASTEch";
    private static final String FEATURE_NAVTS_CH = "TI-NspHHch";
    private static final String FEATURE_NAVTSNC_CH = "TI-NspNavLTch";


    /**
     * getFullShareDataFolder joins these names onto a platform base directory, and a name
     * containing spaces, such as TI-Nspire CAS, stays a single path segment.
     */
    private static final String SDF_NONCAS = "TI-Nspire";
    private static final String SDF_CAS = "TI-Nspire CAS";
    private static final String SDF_TE = "TI-Nspire-TE";
    private static final String SDF_TECAS = "TI-Nspire CAS-TE";
    private static final String SDF_NAVTS = "TI-Nspire NavTS";
    private static final String SDF_NAVTSNC = "TI-Nspire NavTS for NC";
    private static final String SDF_SV84 = "TI-SmartView 84";
    private static final String SDF_SV73 = "TI-SmartView73Explorer";
    private static final String SDF_SV83 = "TI-SmartView 83fr";
    private static final String SDF_SV_COLLEGE = "TI-SmartViewCollegePluse";
    private static final String SDF_SV30X = "TI-SmartView 30XProMV";
    private static final String SDF_SV3034 = "TI-SmartView30X34";
    private static final String SDF_SVCE_83 = "TI-SmartView CE 83";
    private static final String SDF_SVCE_84 = "TI-SmartView CE 84";

    // Cx
    private static final String SDF_CX_NONCAS = "TI-Nspire CX";
    /**
     * Cx ids keep the non-Cx feature names and change only the title and folder; for example, 53
     * gives the feature TI-NspireSE, like 33, but the folder TI-Nspire CX.
     */
    private static final String SDF_CX_CAS = "TI-Nspire CX CAS";
    private static final String SDF_CX_TE = "TI-Nspire CX-TE";
    private static final String SDF_CX_TECAS = "TI-Nspire CX CAS-TE";
    private static final String SDF_CX_NAVTS = "TI-Nspire CX NavTS";

    public static final String ACTIVATOR_TITLE = "Texas Instruments Activation Wizard";
    /**
     * These stay null or 0 until initForProductId succeeds, and the getters test for that state
     * before returning.
     */
    private static String feature;
    private static String appTitle;
    private static String shareDataFolder;
    private static int productId;

    /*
     * Stop this class from being instantiated.
     */
    private ProductFeatureNames() {
    }

    /**
     * The id is stored before the switch runs, so an id that ends in the default case is still
     * kept, while the feature, title and folder keep their earlier values or stay null.
     */
    public static void initForProductId(int productId) {
        ProductFeatureNames.productId = productId;

        switch (productId) {
            case PROD_ID_NONCAS:
                ProductFeatureNames.feature = FEATURE_NONCAS;
                ProductFeatureNames.appTitle = PROD_TITLE_NONCAS;
                ProductFeatureNames.shareDataFolder = SDF_NONCAS;
                break;
            case PROD_ID_CAS:
                ProductFeatureNames.feature = FEATURE_CAS;
                ProductFeatureNames.appTitle = PROD_TITLE_CAS;
                ProductFeatureNames.shareDataFolder = SDF_CAS;
                break;
            case PROD_ID_TE:
                ProductFeatureNames.feature = FEATURE_TE;
                ProductFeatureNames.appTitle = PROD_TITLE_TE;
                ProductFeatureNames.shareDataFolder = SDF_TE;
                break;
            case PROD_ID_TECAS:
                ProductFeatureNames.feature = FEATURE_TECAS;
                ProductFeatureNames.appTitle = PROD_TITLE_TECAS;
                ProductFeatureNames.shareDataFolder = SDF_TECAS;
                break;
            case PROD_ID_NAVTS:
                ProductFeatureNames.feature = FEATURE_NAVTS;
                ProductFeatureNames.appTitle = PROD_TITLE_NAVTS;
                ProductFeatureNames.shareDataFolder = SDF_NAVTS;
                break;
            // PROD_ID_NAVIGATOR_L has the same value 48.
            case PROD_ID_NAVTSNC:
                ProductFeatureNames.feature = FEATURE_NAVTSNC;
                ProductFeatureNames.appTitle = PROD_TITLE_NAVTSNC;
                ProductFeatureNames.shareDataFolder = SDF_NAVTSNC;
                break;
            case PROD_ID_SV84:
                ProductFeatureNames.feature = FEATURE_SV84;
                ProductFeatureNames.appTitle = PROD_TITLE_SV84;
                ProductFeatureNames.shareDataFolder = SDF_SV84;
                break;
            case PROD_ID_SV73:
                ProductFeatureNames.feature = FEATURE_SV73;
                ProductFeatureNames.appTitle = PROD_TITLE_SV73;
                ProductFeatureNames.shareDataFolder = SDF_SV73;
                break;
            case PROD_ID_SV83:
                ProductFeatureNames.feature = FEATURE_SV83;
                ProductFeatureNames.appTitle = PROD_TITLE_SV83;
                ProductFeatureNames.shareDataFolder = SDF_SV83;
                break;
            case PROD_ID_SV_COLLEGE:
                ProductFeatureNames.feature = FEATURE_SV_COLLEGE;
                ProductFeatureNames.appTitle = PROD_TITLE_SV_COLLEGE;
                ProductFeatureNames.shareDataFolder = SDF_SV_COLLEGE;
                break;
            case PROD_ID_SV30X:
                ProductFeatureNames.feature = FEATURE_SV30X;
                ProductFeatureNames.appTitle = PROD_TITLE_SV30X;
                ProductFeatureNames.shareDataFolder = SDF_SV30X;
                break;
            case PROD_ID_SV3034:
                ProductFeatureNames.feature = FEATURE_SV3034;
                ProductFeatureNames.appTitle = PROD_TITLE_SV3034;
                ProductFeatureNames.shareDataFolder = SDF_SV3034;
                break;

                    // For China

            case (PROD_ID_NONCAS_C):
                ProductFeatureNames.feature = FEATURE_NONCAS_CH;
                ProductFeatureNames.appTitle = PROD_TITLE_NONCAS;
                ProductFeatureNames.shareDataFolder = SDF_NONCAS;
                break;
            case (PROD_ID_CAS_C):
                ProductFeatureNames.feature = FEATURE_CAS_CH;
                ProductFeatureNames.appTitle = PROD_TITLE_CAS;
                ProductFeatureNames.shareDataFolder = SDF_CAS;
                break;
            case (PROD_ID_TE_C):
                ProductFeatureNames.feature = FEATURE_TE_CH;
                ProductFeatureNames.appTitle = PROD_TITLE_TE;
                ProductFeatureNames.shareDataFolder = SDF_TE;
                break;
            case (PROD_ID_TECAS_C):
                ProductFeatureNames.feature = FEATURE_TECAS_CH;
                ProductFeatureNames.appTitle = PROD_TITLE_TECAS;
                ProductFeatureNames.shareDataFolder = SDF_TECAS;
                break;
            case (PROD_ID_NAVIGATOR_C):
                ProductFeatureNames.feature = FEATURE_NAVTS_CH;
                ProductFeatureNames.appTitle = PROD_TITLE_NAVTS;
                ProductFeatureNames.shareDataFolder = SDF_NAVTS;
                break;
            case (PROD_ID_NAVIGATOR_LC):
                ProductFeatureNames.feature = FEATURE_NAVTSNC_CH;
                ProductFeatureNames.appTitle = PROD_TITLE_NAVTSNC;
                ProductFeatureNames.shareDataFolder = SDF_NAVTSNC;
                break;

            case (PROD_ID_SV_CE_83):
                ProductFeatureNames.feature = FEATURE_SVCE_83;
                ProductFeatureNames.appTitle = PROD_TITLE_SV_CE_83;
                ProductFeatureNames.shareDataFolder = SDF_SVCE_83;
                break;

            case (PROD_ID_SV_CE_84):
                ProductFeatureNames.feature = FEATURE_SVCE_84;
                ProductFeatureNames.appTitle = PROD_TITLE_SV_CE_84;
                ProductFeatureNames.shareDataFolder = SDF_SVCE_84;
                break;

                    // Cx
            case (PROD_ID_CX_NONCAS):
                ProductFeatureNames.feature = FEATURE_NONCAS;
                ProductFeatureNames.appTitle = PROD_TITLE_CX_NONCAS;
                ProductFeatureNames.shareDataFolder = SDF_CX_NONCAS;
                break;
            case (PROD_ID_CX_CASSE):
                ProductFeatureNames.feature = FEATURE_CAS;
                ProductFeatureNames.appTitle = PROD_TITLE_CX_CAS;
                ProductFeatureNames.shareDataFolder = SDF_CX_CAS;
                break;
            case (PROD_ID_CX_TE):
                ProductFeatureNames.feature = FEATURE_TE;
                ProductFeatureNames.appTitle = PROD_TITLE_CX_TE;
                ProductFeatureNames.shareDataFolder = SDF_CX_TE;
                break;
            case (PROD_ID_CX_CASTE):
                ProductFeatureNames.feature = FEATURE_TECAS;
                ProductFeatureNames.appTitle = PROD_TITLE_CX_TECAS;
                ProductFeatureNames.shareDataFolder = SDF_CX_TECAS;
                break;
            case (PROD_ID_CX_NAVTS):
                ProductFeatureNames.feature = FEATURE_NAVTS;
                ProductFeatureNames.appTitle = PROD_TITLE_CX_NAVTS;
                ProductFeatureNames.shareDataFolder = SDF_CX_NAVTS;
                break;
            // Every id without a case ends here, including 0 and the Cx China ids 58 to 62.
            default:
                throw new IllegalArgumentException("Incorrect product ID");
        }
    }

    public static int getProductId() {
        // Zero marks the uninitialized state, and no case accepts 0, so after initForProductId(0)
        // has thrown, this call still throws.
        if (ProductFeatureNames.productId == 0) {
            throw new IllegalStateException("Call init with a productId first.");
        }
        return ProductFeatureNames.productId;
    }

    /**
     * Returns the bare folder name, not a path; getFullShareDataFolder and the resolvers build
     * paths from it.
     */
    public static String getShareDataFolder() {
        if (ProductFeatureNames.shareDataFolder == null) {
            throw new IllegalStateException("Call init with a productId first.");
        }
        return ProductFeatureNames.shareDataFolder;
    }

    public static String getFullShareDataFolder() {
        Path commonFolder = null;
        String path = null;

        // Checked before the platform test, so a missing init fails the same way on both
        // platforms, before any file system access.
        if (ProductFeatureNames.shareDataFolder == null) {
            throw new IllegalStateException("Call init with a productId first.");
        }
        // Every platform that is not Mac takes the Windows resolver, and both resolvers return a
        // non-null path, so the toString call below has a value to use.
        if (PlatformManager.isMac()) {
            commonFolder = resolveMacPath();
        } else {
            commonFolder = resolveWinPath();
        }
        path = commonFolder.toString();

        return path;
    }

    /**
     * Returns null before initForProductId, since only the switch sets appTitle and this getter
     * has no state check.
     */
    public static String getProductTitleNameWithTM() {
        return appTitle;
    }

    public static String getProductTitleNameWithoutTM() {
        // replaceAll takes a regular expression, but the trademark sign has no special meaning in
        // one, so each occurrence is removed literally; for example, "TI-Nspire™ CX Teacher
        // Software" becomes "TI-Nspire CX Teacher Software". Before init, appTitle is null and
        // this call throws NullPointerException.
        return appTitle.replaceAll("\u2122", "");
    }


    /**
     * Resolve the path of <code>/Library/Application Support/[sharing folder]</code>
     * on Mac based on the root of the <code>user.dir</code> system property.
     *
     * @return <code>Path</code> for the sharing folder on mac.
     */
    private static Path resolveMacPath() {
        // The root comes from the working directory: with user.dir set to /Applications/Tool the
        // root is /, so for id 34 the candidate is /Library/Application Support/TI-Nspire CAS.
        Path root = Paths.get(System.getProperty("user.dir")).getRoot();
        Path library = Paths.get("Library");
        Path appSupportFolder = Paths.get("Application Support");
        Path shareDataFolder = Paths.get(ProductFeatureNames.getShareDataFolder());
        Path resolvedPath = root.resolve(library).resolve(appSupportFolder).resolve(shareDataFolder);

        // Files.exists follows links here; when the candidate is missing, the fixed path is
        // returned without checking whether it exists.
        if (Files.exists(resolvedPath)) {
            //Use library directory under the root of the working directory if it exists
            return resolvedPath;
        } else {
            //Otherwise use the fixed /Library path
            StringBuilder sb = new StringBuilder()
                    .append("/Library/Application Support")
                    .append(File.separator)
                    .append(ProductFeatureNames.getShareDataFolder());

            // File.separator is / on Mac, so this yields /Library/Application Support followed by
            // the folder name.
            return Paths.get(sb.toString());
        }
    }

    /**
     * Resolve the path of the sharing folder under <code>ProgramData</code> on Windows
     * by trying several approaches in order:
     * <p/>
     * 1. The directory named by <code>%ALLUSERSPROFILE%</code>.
     * 2. The <code>ProgramData</code> directory on the root of <code>user.dir</code>.
     * 3. The default "C:\ProgramData".
     *
     * @return <code>Path</code> for the sharing folder on windows.
     */
    private static Path resolveWinPath() {
        Path resolvedPath = null;

        Path allUsers = resolveWinPathByAllUsersProfile();
        // A candidate counts only if the product folder itself exists; with NOFOLLOW_LINKS, a
        // symbolic link counts by its own presence even when its target is gone.
        if (allUsers != null && Files.exists(allUsers, LinkOption.NOFOLLOW_LINKS)) {
            resolvedPath = allUsers;
            TILogger.logDetail(ProductFeatureNames.class.getSimpleName(), "All users profile: "+resolvedPath.toString());
        }

        // This candidate is computed even when the first one matched; the null test below keeps
        // the first match.
        Path userDir = resolveWinPathByUserDir();
        if (resolvedPath == null && userDir != null && Files.exists(userDir, LinkOption.NOFOLLOW_LINKS)) {
            resolvedPath = userDir;
            TILogger.logDetail(ProductFeatureNames.class.getSimpleName(), "User dir: "+resolvedPath.toString());
        }

        // Reached only when neither candidate exists; the default is returned and logged without
        // any existence check, so for id 34 it is C:\ProgramData\TI-Nspire CAS.
        if (resolvedPath == null) {
            //Default value
            StringBuilder sb = new StringBuilder()
                    .append("C:\\ProgramData")
                    .append(File.separator)
                    .append(ProductFeatureNames.getShareDataFolder());
            resolvedPath = Paths.get(sb.toString());
            TILogger.logDetail(ProductFeatureNames.class.getSimpleName(), "default: "+resolvedPath.toString());
        }

        return resolvedPath;
    }

    /**
     * Attempt to read <code>%ALLUSERSPROFILE%</code> and resolve the sharing
     * folder inside it.
     *
     * @return <code>Path</code> for the sharing folder on windows, if found.
     */
    protected static Path resolveWinPathByAllUsersProfile() {
        Path programDataRoot = Paths.get(System.getenv("ALLUSERSPROFILE"));
        Path resolvedPath = null;

        // The folder is resolved only when the root exists; whether the product folder itself
        // exists is left to resolveWinPath.
        if (Files.exists(programDataRoot)) {
            //Use ProgramData directory
            resolvedPath = programDataRoot.resolve(Paths.get(ProductFeatureNames.getShareDataFolder()));
        }

        // Null means the root was missing, and resolveWinPath treats null as no match.
        return resolvedPath;
    }

    /**
     * Try to resolve <code>ProgramData</code> on the root of the <code>user.dir</code>
     * system property.
     *
     * @return <code>Path</code> for the sharing folder on windows, if found.
     */
    protected static Path resolveWinPathByUserDir() {
        Path programFilesFolder = Paths.get(System.getProperty("user.dir"));
        Path resolvedPath = null;
        // The working directory must exist; its drive root then holds ProgramData, so user.dir
        // D:\Apps\Tool with id 33 gives D:\ProgramData\TI-Nspire.
        if (Files.exists(programFilesFolder)) {
            Path deviceRoot = programFilesFolder.getRoot();
            Path programDataFolder = Paths.get("ProgramData");
            Path shareDataFolder = Paths.get(ProductFeatureNames.getShareDataFolder());

            resolvedPath = deviceRoot.resolve(programDataFolder).resolve(shareDataFolder);
        }

        return resolvedPath;
    }

    public static String getFeature() {
        // The feature is set only together with the title and folder, so a non-null value means a
        // successful init has run at least once.
        if (ProductFeatureNames.feature == null) {
            throw new IllegalStateException("Call init with a productId first.");
        }
        return ProductFeatureNames.feature;
    }

    public static boolean isProductIDForChina(int productID) {
        // Reads only the fixed list, so it can be called before initForProductId.
        return CHINA_LIST.contains(productID);
    }
}
