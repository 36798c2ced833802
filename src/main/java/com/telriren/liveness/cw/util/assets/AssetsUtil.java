/*
 * Copies an asset, or an asset folder tree, to a directory on disk by recursion. copyAsset lists a
 * path; a path with no children goes to copyFile, otherwise the folder is made and each child is
 * copied the same way. IOExceptions are logged and reported as false instead of thrown.
 */
package com.telriren.liveness.cw.util.assets;

import android.content.Context;
import android.content.res.AssetManager;

import com.telriren.liveness.cw.util.LoggerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtil {

    /**
     * Copies the asset file or folder assetPath, with all it holds, to targetDir + assetPath.
     * targetDir ends with a separator. Returns false when something could not be copied.
     */
    public static boolean copyAsset(Context context, String assetPath, String targetDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] children = assets.list(assetPath);
            // AssetManager lists no children for an ordinary file, so an empty or null list is
            // treated as a file.
            if (children == null || children.length == 0) {
                return copyFile(assets, assetPath, new File(targetDir + assetPath));
            }
            new File(targetDir + assetPath).mkdirs();
            boolean copied = true;
            for (String child : children) {
                // &= goes on after a failed child, so the remaining children are still copied, and
                // any failure makes the result false.
                copied &= copyAsset(context, assetPath + "/" + child, targetDir);
            }
            return copied;
        } catch (IOException e) {
            LoggerUtil.e("AssetsUtil", assetPath + ": " + e.getMessage());
            return false;
        }
    }

    private static boolean copyFile(AssetManager assets, String assetPath, File target) throws IOException {
        InputStream in = assets.open(assetPath);
        // Parent folders are made first because the target can sit under folders that do not exist
        // yet.
        target.getParentFile().mkdirs();
        // The nested finally blocks close both streams even when a read or write throws; the
        // exception then reaches copyAsset's catch.
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return true;
    }
}
