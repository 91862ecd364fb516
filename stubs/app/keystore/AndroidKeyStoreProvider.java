// Stand-in for the device's AndroidKeyStore (Robolectric has none): a JCA provider named
// "AndroidKeyStore" with a KeyStore over an in-memory map, an AES KeyGenerator and an EC
// KeyPairGenerator that take a KeyGenParameterSpec and store the new key under its alias.
// Keys are real JDK keys, so Cipher and Signature run on the ordinary providers.
// The host setup calls install(); the app never does.
package app.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AndroidKeyStoreProvider extends Provider {
    static final class Entry {
        final Key key;
        final Certificate cert;
        final Date created = new Date();

        Entry(Key key, Certificate cert) {
            this.key = key;
            this.cert = cert;
        }
    }

    static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android key store");
        String name = AndroidKeyStoreProvider.class.getName();
        put("KeyStore.AndroidKeyStore", name + "$Store");
        put("KeyGenerator.AES", name + "$AesGenerator");
        put("KeyPairGenerator.EC", name + "$EcGenerator");
    }

    /** Registers the provider (again if another class loader's copy is registered). */
    public static synchronized void install() {
        Provider current = Security.getProvider("AndroidKeyStore");
        if (current != null && current.getClass() == AndroidKeyStoreProvider.class) return;
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** Empties the store. */
    public static void reset() {
        ENTRIES.clear();
    }

    static KeyGenParameterSpec spec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (params instanceof KeyGenParameterSpec) return (KeyGenParameterSpec) params;
        throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
    }

    public static class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // Only the alias and key size of the spec are used here; purposes, block modes,
            // paddings and user-authentication settings are ignored, whereas the Android key store
            // refuses operations the spec does not authorise.
            KeyGenParameterSpec s = spec(params);
            int size = s.getKeySize();
            if (size != -1 && size != 128 && size != 192 && size != 256) {
                throw new InvalidAlgorithmParameterException("Unsupported AES key size " + size);
            }
            spec = s;
            this.random = random != null ? random : new SecureRandom();
        }

        protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            byte[] bytes = new byte[(spec.getKeySize() == -1 ? 128 : spec.getKeySize()) / 8];
            random.nextBytes(bytes);
            // The key is an ordinary SecretKeySpec whose getEncoded gives its bytes, unlike the
            // Android key store's keys, which give null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, null));
            return key;
        }
    }

    public static class EcGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        public void initialize(int keySize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            spec = spec(params);
            this.random = random != null ? random : new SecureRandom();
        }

        public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
            if (!(curve instanceof ECGenParameterSpec)) {
                int size = spec.getKeySize() == -1 ? 256 : spec.getKeySize();
                curve = new ECGenParameterSpec(size == 521 ? "secp521r1" : "secp" + size + "r1");
            }
            try {
                KeyPairGenerator generator = null;
                for (Provider p : Security.getProviders("KeyPairGenerator.EC")) {
                    if (!(p instanceof AndroidKeyStoreProvider)) {
                        generator = KeyPairGenerator.getInstance("EC", p);
                        break;
                    }
                }
                generator.initialize(curve, random);
                KeyPair pair = generator.generateKeyPair();
                // The private key is an ordinary JDK key whose bytes can be read, unlike the
                // device store's private keys, whose getEncoded gives null.
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), new KeyCertificate(pair.getPublic())));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("EC key generation failed", e);
            }
        }
    }

    /** Carries a stored key pair's public key, as the device store's self-signed certificate does. */
    public static class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        public KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        public PublicKey getPublicKey() {
            return publicKey;
        }

        /**
         * The device store's certificate is a real self-signed X.509 certificate that can be
         * encoded and verified; this one throws on encoding and on both verify calls.
         */
        public byte[] getEncoded() throws CertificateEncodingException {
            throw new CertificateEncodingException("Not encodable");
        }

        public void verify(PublicKey key) throws SignatureException {
            throw new SignatureException("Not signed");
        }

        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            throw new SignatureException("Not signed");
        }

        public String toString() {
            return "KeyCertificate[" + publicKey + "]";
        }
    }

    public static class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.key;
        }

        /** Like the device store, entries need no password. */
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Entry e = ENTRIES.get(alias);
            if (e == null) return null;
            if (e.key instanceof SecretKey) return new KeyStore.SecretKeyEntry((SecretKey) e.key);
            if (e.key instanceof PrivateKey) {
                return new KeyStore.PrivateKeyEntry((PrivateKey) e.key, engineGetCertificateChain(alias));
            }
            return new KeyStore.TrustedCertificateEntry(e.cert);
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate cert = engineGetCertificate(alias);
            return cert == null ? null : new Certificate[] {cert};
        }

        public Certificate engineGetCertificate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.cert;
        }

        public Date engineGetCreationDate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.created;
        }

        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Entry(key, chain == null || chain.length == 0 ? null : chain[0]));
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Entry(null, cert));
        }

        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        public int engineSize() {
            return ENTRIES.size();
        }

        public boolean engineIsKeyEntry(String alias) {
            Entry e = ENTRIES.get(alias);
            return e != null && e.key != null;
        }

        public boolean engineIsCertificateEntry(String alias) {
            Entry e = ENTRIES.get(alias);
            return e != null && e.key == null;
        }

        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                if (cert.equals(e.getValue().cert)) return e.getKey();
            }
            return null;
        }

        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store cannot be exported");
        }

        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("InputStream not supported");
        }
    }
}
