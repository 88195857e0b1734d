/*
 * Builds a summary record for an installed package from its package name. PackageManager supplies
 * the label, version, installer, source path and signing certificates. The APK file is then read
 * as a zip archive to get a signing-key fingerprint, the classes.dex digest, and whether v1
 * signature block files exist. All state is static: setContext must be called first, and the
 * PackageManager taken from that context is cached on first use. Each archive reader tries ZipFile
 * first and falls back to a sequential ZipInputStream when ZipFile cannot open the file.
 * Exceptions are caught and logged, and become null, empty or false results.
 */
package com.pelsavio.mars.marssdk.scan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

//Parse package info from given apk.
public class PackageParser {
    private static final String TAG = "PackageParser";
    /**
     * Uppercase hex digits indexed by a 4-bit value; toHexString looks up each nibble here, so
     * every digest comes out as uppercase hex with two characters per byte.
     */
    private static final byte[] HEX = "0123456789ABCDEF".getBytes();
    private static final String NAME = "Name: ";
    /**
     * Header of the manifest section for classes.dex. getDexDig matches it with startsWith, then
     * stops reading that section's digest lines at the next line starting with NAME.
     */
    private static final String DEX_NAME = "Name: classes.dex";
    /**
     * Shared by every call; getPackageInfo returns null until setContext stores a context here.
     */
    private static Context mContext = null;
    /**
     * Filled lazily from the first context that getPackageInfo sees and kept after that, so a
     * later setContext does not replace it.
     */
    private static PackageManager mPm = null;
    /**
     * Splits a manifest digest line such as "SHA-256-Digest: <value>" into the hash name and the
     * Base64 value. The greedy first group backtracks to the last "-Digest: ", so the name is
     * "SHA-256".
     */
    private static final Pattern DEX_DIG_PATTERN = Pattern.compile("(\\S*)-Digest: (\\S*)");

    //sort certificate chain
    private static List<Certificate> SortCertChain(List<Certificate> certificates) {
        List<Certificate> certList = null;
        try {
            if (null == certificates || 1 >= certificates.size()) {
                return certificates;
            }
            // Working copy, so removals do not touch the caller's list; the first certificate
            // seeds the chain.
            List<Certificate> copy = new ArrayList<Certificate>(certificates);
            certList = new ArrayList<Certificate>();
            certList.add(copy.get(0));
            copy.remove(0);
            while (true) {
                // Each pass moves at most one certificate. It appends a certificate that is the
                // tail's issuer, or prepends one that was issued by the head.
                X509Certificate head = (X509Certificate) certList.get(0);
                X509Certificate tail = (X509Certificate) certList.get(certList.size() - 1);
                // Size before the pass. If nothing moved, the chain cannot grow and the loop ends,
                // which also ends it once the copy is empty.
                int teml = copy.size();
                for (int i = 0; i < copy.size(); i++) {
                    X509Certificate curC = (X509Certificate) copy.get(i);
                    if (tail.getIssuerDN().equals(curC.getSubjectDN())) {
                        certList.add(curC);
                        copy.remove(i);
                        break;
                    } else if (curC.getIssuerDN().equals(head.getSubjectDN())) {
                        certList.add(0, curC);
                        copy.remove(i);
                        break;
                    }
                }
                if (teml == copy.size()) {
                    break;
                }
            }
            // Adjacent pairs must verify child by parent, so a chain whose names link but whose
            // signatures do not is rejected as a whole.
            for (int i = 0; i < certList.size() - 1; i++) {
                if (!verifyCert(certList.get(i), certList.get(i + 1))) {
                    certList = null;
                    break;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception:", e);
            certList = null;
        }

        return certList;
    }

    //check if the file can be opened with ZipFile
    private static Boolean canLoadWithZipFile(File apkFile) {
        boolean canLoad = false;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFile);
            zipFile.close();
            canLoad = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception:", e);
            Log.e(TAG, "May be not a real apk file:" + apkFile);
            canLoad = false;
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
        }
        return Boolean.valueOf(canLoad);
    }

    //convert signature[] to certificate[] which can be used to perform cert related operation
    private static Certificate[] getCertFromSig(Signature[] sigArray) {

        if (null == sigArray || 0 == sigArray.length) {
            return null;
        }
        try {
            CertificateFactory certificateFactory =
                    CertificateFactory.getInstance("X.509");
            Certificate[] certificates = new Certificate[sigArray.length];
            //parse certificates
            int index = 0;
            for (Signature sig : sigArray) {
                InputStream in = new ByteArrayInputStream(sig.toByteArray());
                certificates[index++] = certificateFactory.generateCertificate(in);
            }
            return certificates;
        } catch (Exception e) {
            Log.e(TAG, "exception:", e);
        }

        return null;
    }

    //Get dex digest from MANIFEST file, or SHA1 of classes.dex when the manifest has no SHA1/SHA-256 digest
    private static String getDexDig(File apkFile) {
        String result = null;
        String dex_dig = "";
        String hashType = "";
        String tmp = null;
        ZipFile zipFile = null;
        LineNumberReader line = null;
        ZipInputStream zipInputStream = null;
        boolean flag = false;
        flag = canLoadWithZipFile(apkFile);
        if (null == apkFile) {
            return result;
        }
        try {
            // ZipFile gives direct access to the manifest entry. Otherwise the stream is advanced
            // until it sits on that entry, and the reader then reads only that entry's data.
            if (true == flag) {
                //Use ZipFile
                zipFile = new ZipFile(apkFile);
                ZipEntry zipEntry = zipFile.getEntry("META-INF/MANIFEST.MF");
                if (zipEntry != null) {
                    line = new LineNumberReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
                }
            } else {
                //Use ZipInputStream
                zipInputStream = new ZipInputStream(new FileInputStream(apkFile));
                ZipEntry zipEntry = null;
                while (null != (zipEntry = zipInputStream.getNextEntry())) {
                    if (zipEntry.getName().equals("META-INF/MANIFEST.MF")) {
                        break;
                    }
                }
                // zipEntry is null here when the stream ran out without finding the manifest, so
                // no reader is created and the digest stays empty.
                if (zipEntry != null) {
                    line = new LineNumberReader(new InputStreamReader(zipInputStream));
                }
            }

            if (null != line) {
                while (null != (tmp = line.readLine())) {
                    // Only the first classes.dex section is examined. Its digest lines run until
                    // the next line starting with "Name: ", and the outer loop stops after that
                    // section either way.
                    if (tmp.startsWith(DEX_NAME)) {
                        while (null != (tmp = line.readLine()) && !tmp.startsWith(NAME)) {
                            Matcher matcher = DEX_DIG_PATTERN.matcher(tmp);
                            if (matcher != null && matcher.find()) {
                                hashType = matcher.group(1);
                                String dex_digString = matcher.group(2);
                                if (null != hashType) {
                                    // For hash names other than SHA1 and MD5, the following line
                                    // is read and appended trimmed, which rejoins a value wrapped
                                    // onto a continuation line. That line is consumed even when it
                                    // holds something else.
                                    if (!hashType.equalsIgnoreCase("SHA1") && !hashType.equalsIgnoreCase("MD5")) {
                                        String line2 = line.readLine();
                                        if (null != line2) {
                                            dex_digString += line2.trim();
                                        }
                                    }
                                }
                                // Base64.decode throws on malformed input, which lands in the
                                // catch and makes the whole result null. An empty decode skips the
                                // line, and the next digest line is tried.
                                byte[] dex_digBytes = Base64.decode(dex_digString, Base64.DEFAULT);
                                if (dex_digBytes.length > 0) {
                                    dex_dig = toHexString(dex_digBytes);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            result = dex_dig;
            // Falls back when no digest was parsed or its type is neither SHA1 nor SHA-256, for
            // example an MD5-only entry; a SHA-256 manifest value is kept as it is.
            if (0 == hashType.length() || (!hashType.equalsIgnoreCase("SHA1") && !hashType.equalsIgnoreCase("SHA-256"))) {
                InputStream inputStream = null;
                if (flag) {
                    if (null != zipFile) {
                        ZipEntry dexEntry = zipFile.getEntry("classes.dex");
                        if (null != dexEntry) {
                            inputStream = zipFile.getInputStream(dexEntry);
                        }
                    }
                } else {
                    //Use ZipInputStream
                    if (null != zipInputStream) {
                        zipInputStream.close();
                    }
                    zipInputStream = new ZipInputStream(new FileInputStream(apkFile));

                    ZipEntry zipEntry = null;
                    while (null != (zipEntry = zipInputStream.getNextEntry())) {
                        if (zipEntry.getName().equals("classes.dex")) {
                            // The positioned ZipInputStream itself is read; its read reports end
                            // of stream at the end of the current entry, so only classes.dex bytes
                            // are hashed.
                            inputStream = zipInputStream;
                            break;
                        }
                    }
                }
                if (null != inputStream) {
                    // Streams classes.dex in 2048-byte blocks into SHA1, giving 20 bytes and a
                    // 40-character hex string.
                    MessageDigest digest = MessageDigest.getInstance("SHA1");
                    byte[] data = new byte[2048];
                    int read = 0;
                    int len = 0;
                    while ((read = inputStream.read(data)) > 0) {
                        digest.update(data, 0, read);
                        len += read;
                    }
                    byte[] bytes = digest.digest();
                    if (bytes.length > 0) {
                        result = toHexString(bytes);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:", e);
            Log.e(TAG, "not a real apk file:" + apkFile);
            result = null;
        } finally {
            // Each resource is closed in its own guarded block, so a failing close does not skip
            // the others.
            if (null != line) {
                try {
                    line.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
            if (null != zipInputStream) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
        }
        return result;
    }

    /**
     * Fills the SDK's PackageInfo record for an installed package. Returns null when setContext
     * has not been called or the package is not installed. If a step fails after the record is
     * created, the exception is logged and the record is returned with only the fields set before
     * the failure.
     */
    public static PackageInfo getPackageInfo(String apkPkgName) {
        PackageInfo appInfo = null;
        try {
            if (null == mContext) {
                return appInfo;
            } else {
                if (null == mPm) {
                    mPm = mContext.getPackageManager();
                }
            }

            // GET_SIGNATURES makes info.signatures available, which getPubkeySha1FromFile compares
            // against the signature blocks inside the APK at sourceDir.
            android.content.pm.PackageInfo info =
                    mPm.getPackageInfo(apkPkgName, PackageManager.GET_SIGNATURES);
            appInfo = new PackageInfo();
            appInfo.setPkgName(info.packageName);
            appInfo.setAppLabel(info.applicationInfo.loadLabel(mPm).toString());
            appInfo.setVersionCode(info.versionCode);
            File realFile = new File(info.applicationInfo.sourceDir);
            appInfo.setPubkeySha1(getPubkeySha1FromFile(realFile, info.signatures));
            appInfo.setDexSha1(getDexDig(realFile));
            // The file length is cast to int, so sizes beyond Integer.MAX_VALUE wrap around.
            appInfo.setSize((int) realFile.length());
            appInfo.setPkgInstaller(mPm.getInstallerPackageName(info.packageName));
            appInfo.setV2Sign(ApkSignatureSchemeV2.hasSignature(info.applicationInfo.sourceDir));
            appInfo.setV1Sign(hasV1Sign(realFile));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "exception:", e);
        } catch (Exception e) {
            Log.e(TAG, "Runtime issue:", e);
        }
        return appInfo;
    }

    /**
     * Fingerprint from the PackageManager signatures alone: certificates in the order given,
     * grouped into chains by getPubkeyString; null when none parse.
     */
    private static String getPubkeySha1(Signature[] sigArray) {
        Certificate[] certificates = getCertFromSig(sigArray);
        if (null == certificates || 0 == certificates.length) {
            return null;
        }
        return getPubkeyString(certificates);
    }

    //Get public key sha1 value from apk signature
    private static String getPubkeySha1FromFile(File file, Signature[] sigArray) {
        String pubkeySha1FromSig = getPubkeySha1(sigArray);
        boolean canLoadWithZipFile = canLoadWithZipFile(file);
        String resultsha1FromFile = "";
        CertificateFactory cf = null;
        List<Certificate> sigCertList = null;
        ZipFile zipFile = null;
        ZipInputStream zipInputStream = null;
        try {
            // A comma means some group already has more than one key, and an empty string leaves
            // nothing to refine; either way the signature-based value is final. A null value
            // throws here, and the catch then returns null.
            if (pubkeySha1FromSig.contains(",") || pubkeySha1FromSig.length() == 0) {
                return pubkeySha1FromSig;
            }
            cf = CertificateFactory.getInstance("X.509");
            sigCertList = new ArrayList<Certificate>();
            for (Signature curSig : sigArray) {
                sigCertList.add(cf.generateCertificate(
                        new ByteArrayInputStream(curSig.toByteArray())));
            }
            // One entry per distinct chain group; with single-key groups this is one fingerprint
            // per group.
            String sha1Array[] = pubkeySha1FromSig.split(";");
            List<ZipEntry> zipEntryList = new ArrayList<ZipEntry>();
            if (canLoadWithZipFile) {
                zipFile = new ZipFile(file);
                if (zipFile != null) {
                    Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
                    while (zipEnum.hasMoreElements()) {
                        ZipEntry entry = zipEnum.nextElement();
                        // Keep only signature block files in META-INF.
                        String entryName = entry.getName();
                        // Block files are recognised by extension and the META-INF/ prefix;
                        // entries in subfolders of META-INF also match.
                        if ((entryName.endsWith(".RSA") || entryName.endsWith(".DSA") || entryName.endsWith(".EC")) && entryName.startsWith("META-INF/"))
                            zipEntryList.add(entry);
                    }
                }
            } else {
                // Entries from a stream pass cannot be read again later, so here the list only
                // counts the blocks; the file is scanned again below to parse them.
                zipInputStream = new ZipInputStream(new FileInputStream(file));
                while (true) {
                    ZipEntry entry = zipInputStream.getNextEntry();
                    if (entry == null) {
                        break;
                    }
                    // Keep only signature block files in META-INF.
                    String entryName = entry.getName();
                    if ((entryName.endsWith(".RSA") || entryName.endsWith(".DSA") || entryName.endsWith(".EC")) && entryName.startsWith("META-INF/"))
                        zipEntryList.add(entry);
                }
                if (zipInputStream != null) {
                    zipInputStream.close();
                    zipInputStream = null;
                }
            }
            // The rebuild is attempted only when block files and fingerprint groups match one to
            // one in count.
            if (sha1Array.length == zipEntryList.size()) {
                CertPath certPath = null;
                List<CertPath> certPathList = new ArrayList<CertPath>();
                String cerSha1String = "";
                if (canLoadWithZipFile) {
                    for (ZipEntry entry : zipEntryList) {
                        certPath = cf.generateCertPath(new BufferedInputStream(zipFile.getInputStream(entry)), "PKCS7");
                        certPathList.add(certPath);
                    }
                } else {
                    zipInputStream = new ZipInputStream(new FileInputStream(file));
                    while (true) {
                        ZipEntry entry = zipInputStream.getNextEntry();
                        if (entry == null) {
                            break;
                        }
                        // Keep only signature block files in META-INF.
                        String entryName = entry.getName();
                        if ((entryName.endsWith(".RSA") || entryName.endsWith(".DSA") || entryName.endsWith(".EC")) && entryName.startsWith("META-INF/")) {
                            // The buffered wrapper reads from the stream's current entry, so each
                            // certificate path is parsed from that block's bytes only.
                            certPath = cf.generateCertPath(new BufferedInputStream(zipInputStream), "PKCS7");
                            certPathList.add(certPath);
                        }
                    }
                }
                for (CertPath certP : certPathList) {
                    String oneString = "";
                    // After sorting, index 0 is the child-most certificate, which must appear
                    // among the package signatures. It is removed once matched, so one signature
                    // cannot vouch for two blocks.
                    List<Certificate> list = SortCertChain((List<Certificate>) certP.getCertificates());
                    if (null == list || 0 == list.size()) {
                        // A chain that failed to sort ends the loop, keeping the groups built so
                        // far; the check after the loop decides whether they are used.
                        break;
                    } else {
                        boolean isExist = false;
                        for (int i = 0; i < sigCertList.size(); i++) {
                            if (sigCertList.get(i).equals(list.get(0))) {
                                sigCertList.remove(i);
                                isExist = true;
                                break;
                            }
                        }

                        if (isExist) {
                            Certificate[] mArray = new Certificate[list.size()];
                            list.toArray(mArray);
                            // The sorted chain becomes one group: the leaf key hash followed by
                            // each issuer key hash, comma-separated. Groups are joined with ';' in
                            // the order the blocks were read.
                            oneString = getPubkeyString(mArray);
                            if (0 == cerSha1String.length()) {
                                cerSha1String = oneString;
                            } else {
                                cerSha1String = cerSha1String + ";" + oneString;
                            }
                        } else {
                            cerSha1String = null;
                            break;
                        }
                    }
                }
                // Accepted only when every signature certificate was matched and no block's
                // leading certificate was missing from them.
                if (sigCertList.size() == 0 && null != cerSha1String) {
                    resultsha1FromFile = cerSha1String;
                } else {
                    resultsha1FromFile = pubkeySha1FromSig;
                }
            } else {
                resultsha1FromFile = pubkeySha1FromSig;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:", e);
            resultsha1FromFile = pubkeySha1FromSig;
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
            if (null != zipInputStream) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
        }
        return resultsha1FromFile;
    }

    /**
     * Joins the SHA1 of each encoded key with commas in list order; this is the inner, per-chain
     * level of the fingerprint format.
     */
    private static String getPubkeySha1List(List<byte[]> pList) {
        StringBuilder builder = null;
        try {
            builder = new StringBuilder();
            for (int index = 0; index < pList.size(); index++) {
                builder.append(getSha1(pList.get(index)));
                if (index != pList.size() - 1) {
                    builder.append(",");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Retrieve public key sha1 list failed", e);
        }
        return null == builder ? null : builder.toString();
    }

    //get pubkey sha1 list with format as following: list1, list2, list... split by ";"
    private static String getPubkeyString(Certificate[] certificates) {
        StringBuilder builder = null;
        try {
            builder = new StringBuilder();
            // The builder exists before this check, so an exception later returns whatever was
            // appended so far, possibly an empty string, while null or empty input returns null.
            if (null == certificates || 0 == certificates.length) {
                return null;
            }
            if (1 == certificates.length) {
                return getSha1(certificates[0].getPublicKey().getEncoded());
            } else {
                List<byte[]> pList = new ArrayList<byte[]>();
                List<String> sList = new ArrayList<String>();
                pList.add(certificates[0].getPublicKey().getEncoded());
                for (int index = 0; index < certificates.length - 1; index++) {
                    if (!verifyCert(certificates[index], certificates[index + 1])) {
                        String listSha1String = getPubkeySha1List(pList);
                        if (!sList.contains(listSha1String)) {
                            sList.add(listSha1String);
                        }
                        pList.clear();
                        pList.add(certificates[index + 1].getPublicKey().getEncoded());
                    } else {
                        // A certificate repeated back to back that verifies against itself adds
                        // its key only once.
                        if (!certificates[index].equals(certificates[index + 1])) {
                            pList.add(certificates[index + 1].getPublicKey().getEncoded());
                        }
                    }
                }

                if (pList.size() > 0) {
                    String listSha1String = getPubkeySha1List(pList);
                    if (!sList.contains(listSha1String)) {
                        sList.add(listSha1String);
                    }

                }

                // Duplicate groups were skipped when added. The rest are ordered by their first
                // hash, so they come out in the same order however they were found, and are joined
                // with ';'.
                String[] sha1ListStrings = new String[sList.size()];

                sList.toArray(sha1ListStrings);
                if (sha1ListStrings.length > 1) {
                    Arrays.sort(sha1ListStrings, new Comparator<String>() {
                        // Sort by the first key sha1 of each chain
                        @Override
                        public int compare(String arg0, String arg1) {
                            // Groups with several hashes compare by the text before the first
                            // comma; equal-length uppercase hex compares in the digests' byte
                            // order.
                            arg0 = arg0.contains(",") ? arg0.split(",")[0] : arg0;
                            arg1 = arg1.contains(",") ? arg1.split(",")[0] : arg1;
                            return arg0.compareTo(arg1);
                        }
                    });
                }
                for (int index = 0; index < sha1ListStrings.length; index++) {
                    builder.append(sha1ListStrings[index]);
                    if (index != sha1ListStrings.length - 1) {
                        builder.append(";");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Retrieve public key string failed", e);
        }
        return null == builder ? null : builder.toString();
    }

    //get sha1 result of input
    private static String getSha1(byte[] encoded) {
        String sha1 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(encoded);
            byte[] sha1Bytes = digest.digest();
            sha1 = toHexString(sha1Bytes);

        } catch (Exception e) {
            Log.e(TAG, "exception:", e);
        }
        return sha1;
    }

    //check if apk file contains V1 version signature
    private static boolean hasV1Sign(File file) {
        boolean hasV1 = false;
        ZipFile zipFile = null;
        boolean canLoadWithZipFile = false;
        ZipInputStream zipInputStream = null;
        canLoadWithZipFile = canLoadWithZipFile(file);
        try {
            if (canLoadWithZipFile) {
                zipFile = new ZipFile(file);
                if (zipFile != null) {
                    Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
                    while (zipEnum.hasMoreElements()) {
                        ZipEntry entry = zipEnum.nextElement();
                        // Look only for signature block files in META-INF.
                        String entryName = entry.getName();
                        if ((entryName.endsWith(".RSA") || entryName.endsWith(".DSA") || entryName.endsWith(".EC")) && entryName.startsWith("META-INF/")) {
                            hasV1 = true;
                            break;
                        }
                    }
                }
            } else {
                zipInputStream = new ZipInputStream(new FileInputStream(file));
                while (true) {
                    ZipEntry entry = zipInputStream.getNextEntry();
                    if (entry == null) {
                        break;
                    }
                    // Look only for signature block files in META-INF.
                    String entryName = entry.getName();
                    if ((entryName.endsWith(".RSA") || entryName.endsWith(".DSA") || entryName.endsWith(".EC")) && entryName.startsWith("META-INF/")) {
                        hasV1 = true;
                        break;
                    }
                }
                if (zipInputStream != null) {
                    zipInputStream.close();
                    zipInputStream = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:", e);
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
            if (null != zipInputStream) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
        }
        return hasV1;

    }

    //set sdk context
    public static void setContext(Context context) {
        mContext = context;
    }

    //convert byte array to hex string
    private static String toHexString(byte[] bytes) {
        String hexString = null;
        byte[] hexBytes = null;
        try {
            hexBytes = new byte[bytes.length << 1];
            for (int i = 0; i < bytes.length; i++) {
                int index = i << 1;
                hexBytes[index] = HEX[(bytes[i] >> 4) & 0xf];
                hexBytes[index + 1] = HEX[bytes[i] & 0xf];
            }
        } catch (Exception e) {
            Log.e(TAG, "convert to hex string failed:", e);
        }
        return null == hexBytes ? hexString : new String(hexBytes);
    }

    /**
     * True only when childCert's signature checks out with parentCert's public key. Null arguments
     * or any verification exception give false and are logged, which happens in getPubkeyString
     * wherever two separate chains meet.
     */
    private static boolean verifyCert(Certificate childCert, Certificate parentCert) {
        boolean isVerified = false;
        if (null == childCert || null == parentCert) {
            return false;
        }
        PublicKey parentPublicKey = parentCert.getPublicKey();
        try {
            childCert.verify(parentPublicKey);
            isVerified = true;

        } catch (Exception e) {
            Log.e(TAG, "exception:", e);
            isVerified = false;
        }

        return isVerified;
    }
}
