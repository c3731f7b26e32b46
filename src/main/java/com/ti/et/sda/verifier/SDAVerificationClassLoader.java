package com.ti.et.sda.verifier;

import com.ti.et.utils.TILogger;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.List;

/**
 * SDA class loader with verification before class is loaded by the system
 */
public final class SDAVerificationClassLoader extends URLClassLoader {

  /**
   * Flag for verification
   */
  private static final boolean VERIFY = true;
  
  /**
   * SDA package name
   */
  private static final String SDA_PKG = "com.ti.et";

  /**
   * Public key
   */
  private static PublicKey pk = null;

  /**
   * Creates SDAVerificationClassLoader with the public key
   * 
   * @param key
   *          the public key
   */
  public SDAVerificationClassLoader(final PublicKey key) {
    // The URL list is empty, so this loader defines no classes itself; loading goes to the parent,
    // and this loader only checks signers.
    super(new URL[0], SDAVerificationClassLoader.class.getClassLoader());
    // pk is static, so constructing another loader replaces the key used by every instance.
    setPk(key);
  }

  /**
   * Loads and verifies the specified class
   * 
   * @param name
   *          the name of the class
   * @param resolve
   *          flag for resolving
   * @return an instance of the Class object
   */
  @Override
  public synchronized Class<?> loadClass(final String name, final boolean resolve)
          throws ClassNotFoundException {
    Class<?> cl = null;

    try {

      // check if it is already loaded
      if ((cl = findLoadedClass(name)) != null) {
        // A class already recorded by this loader is returned without being verified again.
        return cl;
      }

      // delegate the actual loading to the parent loader
      cl = getParent().loadClass(name);

      if (cl == null) {
        TILogger.logError(SDAVerificationClassLoader.class.getName(), "Error loading class " + name);
        throw new ClassNotFoundException();
      }

      // only SDA classes must carry a valid signature
      if (VERIFY) {
        // Prefix match: only names starting with "com.ti.et" are checked, and all others load
        // without a signature check.
        if (name.startsWith(SDA_PKG)) {
          TILogger.logDetail(getClass().getName(), "trying to verify (" + name + ")");
          verifyClass(cl);
        }
      }

      TILogger.logDetail(getClass().getName(), "Success -- Class loaded and verified." + name);

    } catch (Exception e) {
      // Any failure, including a failed signature check, surfaces as a ClassNotFoundException; the
      // cause is only logged.
      TILogger.logError(SDAVerificationClassLoader.class.getName(), "Error loading class " + name);
      TILogger.logError(SDAVerificationClassLoader.class.getName(), e.getMessage());
      throw new ClassNotFoundException();
    }

    return cl;
  }

  /**
   * Verifies the class
   * 
   * @param cls
   *          the class to verify
   * @throws ClassNotFoundException
   */
  private static void verifyClass(final Class<?> cls) throws ClassNotFoundException {
    boolean valid = false;
    // getCodeSigners returns null for an unsigned class, which then fails the check below.
    CodeSigner[] signers = cls.getProtectionDomain().getCodeSource().getCodeSigners();
    if (signers != null) {
      for (CodeSigner signer : signers) {
        // The chain starts at the certificate that signed the class. It counts only when each
        // certificate up to one verified against pk was signed by the next one, so carrying the
        // authority's own certificate in the chain is not enough.
        List<? extends Certificate> chain = signer.getSignerCertPath().getCertificates();
        for (int i = 0; i < chain.size() && !valid; i++) {
          try {
            // verify throws when that certificate was not signed by the key.
            chain.get(i).verify(pk);
            valid = true;
          } catch (Exception e) {
            try {
              chain.get(i).verify(chain.get(i + 1).getPublicKey());
            } catch (Exception broken) {
              // the chain ends or breaks before pk: not signed by this key, try the next signer
              break;
            }
          }
        }
        if (valid) {
          break;
        }
      }
    } else {
      TILogger.logError(SDAVerificationClassLoader.class.getName(), "signers's certificate is empty.");
    }
    if (!valid) {
      TILogger.logError(SDAVerificationClassLoader.class.getName(), "Error verifying class " + cls.getName());
      throw new ClassNotFoundException("Class not signed");
    }
  }

  /**
   * Sets the public key<br>
   * <b>Note</b>: All class loaded by the current ClassLoader will use this public key.
   * 
   * @param key
   *          the public key
   */
  private static void setPk(final PublicKey key) {
    pk = key;
  }
}
