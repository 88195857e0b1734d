package com.pelsavio.tmmssuite.cleantool;

import android.content.Context;

import dalvik.system.DexClassLoader;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a manager who manage modules:
 * load, delete
 *
 */
public class ModuleManager {
    /**
     * Created lazily by getInstance; the class keeps no per-instance state, so one shared instance
     * is enough.
     */
    private static ModuleManager instance = null;
    /**
     * Read once at class load, so the context key must already be set before ModuleManager is
     * first used.
     */
    private static Context appContext = ActionRunner.getValue(AppKeys.appContextKey);

    private ModuleManager() {
    }

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    /**
     * Returns the absolute path of the dex output directory.
     *
     * @return
     */
    private String getDexRootPath() {
        return getDexRootDir().getAbsolutePath();
    }

    /**
     * Returns the dex output directory in internal storage.
     *
     * @return
     */
    private File getDexRootDir() {
        return ActionRunner.getValue(AppKeys.appContextKey).getDir("CTmodule_dex", Context.MODE_PRIVATE);
    }

    /**
     * Returns the class name of a module.
     * Example: com.pelsavio.tmmssuite.cleantool.m1.CleanToolModuleImpl
     *
     * @param   moduleId
     * @return
     */
    private String getModuleClassName(int moduleId) {
        return String.format(Locale.US, "com.pelsavio.tmmssuite.cleantool.m%d.CleanToolModuleImpl", moduleId);
    }

    /**
     * Returns a Module Object.
     * For example: input "1", will load the CleanToolModuleImpl
     * class from m1.zip in the module folder
     * by DexClassLoader.
     *
     * @param   moduleId
     * @return
     */
    public CleanToolModule loadModule(int moduleId) {
        // Optimized dex output goes to the private CTmodule_dex directory, not next to the zip.
        String odexPath = getDexRootPath();
        String dexPath = new File(getModuleZipPath(moduleId)).getAbsolutePath();
        // The parent loader is the one that loaded CleanToolModule, so the cast below sees the
        // same interface type as the host.
        ClassLoader loader = new DexClassLoader(dexPath, odexPath, null, CleanToolModule.class.getClassLoader());

        CleanToolModule result = null;
        try {
            // The loaded class must have a public no-arg constructor and implement
            // CleanToolModule. A missing class or a failed instantiation makes this return null,
            // and callers must check for it.
            result = (CleanToolModule) loader.loadClass(getModuleClassName(moduleId)).newInstance();
        } catch (ClassNotFoundException ignore) {
        } catch (InstantiationException ignore) {
        } catch (IllegalAccessException ignore) {
        }
        return result;
    }

    /**
     * Returns module ids list of modules in a folder.
     * @return
     */
    public Set<Integer> getModuleIds() {
        Set<Integer> result = new HashSet<>();
        File moduleFolder = new File(getModuleDirPath());
        // Takes the first run of digits anywhere in a file name, so "m12.zip" gives 12. Files that
        // are not module zips but contain digits also produce ids, and names without digits are
        // skipped.
        Pattern numberOnly = Pattern.compile("(\\d+)");
        if (moduleFolder.exists()) {
            String[] moduleFiles = moduleFolder.list();
            if(moduleFiles != null) {
                for (String zipFileName : moduleFiles) {
                    Matcher m = numberOnly.matcher(zipFileName);
                    if (m.find()) {
                        // Too many digits for an int make parseInt throw NumberFormatException,
                        // which is not caught here.
                        result.add(Integer.parseInt(m.group(1)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns manifest json object for the module. If there is an exception,
     * then return null.
     *
     * @param moduleId
     * @return
     */
    public JSONObject readManifest(int moduleId) {
        ZipFile zipFile = null;
        JSONObject result = null;
        try {
            // The ZipFile constructor never returns null, so the check below always passes. A
            // missing or corrupt zip is reported as an IOException and yields null.
            zipFile = new ZipFile(getModuleZipPath(moduleId));
            if (zipFile != null) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                ZipEntry entry;

                while (entries.hasMoreElements()) {
                    entry = entries.nextElement();
                    if (entry != null && "manifest.json".equals(entry.getName())) {
                        // The "\A" delimiter makes next() return the whole entry as one token. An
                        // empty manifest leaves the result null.
                        Scanner scanner = new Scanner(zipFile.getInputStream(entry), "UTF-8").useDelimiter("\\A");
                        if (scanner.hasNext()) {
                            result = new JSONObject(scanner.next());
                            // Only the first non-empty manifest.json entry is used.
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Closed outside the try so the zip is released on both the success and the exception
        // paths.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    /**
     * Returns the directory to the All Modules' asset folder on the filesystem.
     *
     * @return
     */
    File getAssetRootDir() {
        return appContext.getDir("CTmodule_asset", Context.MODE_PRIVATE);
    }

    /**
     * Each deletion step runs even if an earlier one failed. Failures are only logged and never
     * reported to the caller.
     */
    public void deleteModule(int moduleId) {
        // delete zip file
        File moduleFile = new File(getModuleZipPath(moduleId));
        if (moduleFile.exists() && moduleFile.isFile()) {
            if (!moduleFile.delete()) {
                Logger.error(String.format(Locale.US, "delete module[%d] fail", moduleId));
            }
        }

        // delete dex file
        moduleFile = new File(getDexRootDir(), String.format(Locale.US, "m%d.dex", moduleId));
        if (moduleFile.exists() && moduleFile.isFile()) {
            if (!moduleFile.delete()) {
                Logger.error(String.format(Locale.US, "delete module[%d] dex fail", moduleId));
            }
        }

        // delete asset folder and files
        File assetFolder = getModuleAssetDir(moduleId);
        if (assetFolder != null && assetFolder.exists() && assetFolder.isDirectory()) {
            File[] assetFiles = assetFolder.listFiles();
            if (assetFiles != null) {
                // Only regular files are removed. If there is a subdirectory, the folder delete
                // below fails and is logged.
                for (File asset : assetFiles) {
                    if (asset.exists() && asset.isFile()) {
                        if (!asset.delete()) {
                            Logger.error(String.format(Locale.US, "delete module asset file: %s fail", asset.getName()));
                        }
                    }
                }
            }
            if (!assetFolder.delete()) {
                Logger.error(String.format(Locale.US, "delete module [%d] asset folder [%s] fail", moduleId, assetFolder.getName()));
            }
        }

        // delete lib folder and files
        File libFolder = getModuleLibDir(moduleId);
        if (libFolder != null && libFolder.exists() && libFolder.isDirectory()) {
            File[] libFiles = libFolder.listFiles();
            if (libFiles != null) {
                for (File lib : libFiles) {
                    if (lib.exists() && lib.isFile()) {
                        if (!lib.delete()) {
                            Logger.error(String.format(Locale.US, "delete module lib file: %s fail", lib.getName()));
                        }
                    }
                }
            }
            if (!libFolder.delete()) {
                Logger.error(String.format(Locale.US, "delete module [%d] lib folder [%s] fail", moduleId, libFolder.getName()));
            }
        }
    }

    String getModuleDirPath() {
        String path = CleanToolConstants.moduleDir;
        // A trailing separator is ensured so that getModuleZipPath can append the file name
        // directly.
        if (path != null && !path.endsWith(File.separator)) {
            path += File.separator;
        }
        return path;
    }

    public void deleteOtherModules(int moduleId) {
        Set<Integer> ids = getModuleIds();
        if (ids != null) {
            for (Integer id : ids) {
                // Unboxes the id to compare by value, not by Integer identity.
                if (id != moduleId) {
                    deleteModule(id);
                }
            }
        }
    }

    /**
     * Returns the directory to the All Modules' .so folder on the filesystem.
     *
     * @return
     */
    File getLibRootDir() {
        return appContext.getDir("CTmodule_lib", Context.MODE_PRIVATE);
    }

    /**
     * Returns the path of the module zip file in the module folder.
     * Example: m1.zip
     *
     * @param   moduleId
     * @return
     */
    String getModuleZipPath(int moduleId) {
        // Uses Locale.US, like the other formats here.
        return getModuleDirPath() + String.format(Locale.US, "m%d.zip", moduleId);
    }

    /**
     * Create and return directory needed for copying asset(non .so) file path for the module.
     *
     * @param   moduleId
     * @return
     */
    File getModuleAssetDir(int moduleId) {
        // Layout is CTmodule_asset/<moduleId>/. Returns null if the directory cannot be created.
        File assetRootDir = getAssetRootDir();
        File assetDir = new File(assetRootDir, String.valueOf(moduleId));
        if (!assetDir.exists() && !assetDir.mkdirs()) {
            return null;
        }
        return assetDir;
    }

    /**
     * Create and return directory needed for copying native library file path for the module.
     *
     * @param   moduleId
     * @return
     */
    File getModuleLibDir(int moduleId) {
        File libRootDir = getLibRootDir();
        File libDir = new File(libRootDir, String.valueOf(moduleId));
        if (!libDir.exists() && !libDir.mkdirs()) {
            return null;
        }
        return libDir;
    }
}
