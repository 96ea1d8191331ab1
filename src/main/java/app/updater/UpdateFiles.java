/*
 * Builds paths for update files and looks them up or deletes them. Downloaded files live under the
 * app's internal files directory, in an Updates folder with one subdirectory per model.
 * getDownloadPath and clearAllUpdates instead use an Updates folder in the external files
 * directory. findUpdateFile returns a model's file only when isFileValid confirms that it exists
 * and that a non-empty version is stored under its name. The path builders return "" when an
 * IllegalStateException occurs.
 */
package app.updater;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.AppPreferences;

import bluetooth.model.ProductModel;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class UpdateFiles {
    public static final UpdateFilesCompanion Companion = new UpdateFilesCompanion(null);
    public static final class UpdateFilesCompanion {
        private final File getInternalUpdatesDir(Context context) {
            return new File(
                    context.getFilesDir()
                            .toString() + "/HQXLivestream/Updates"
            );
        }

        /**
         * A missing version record or key sets version to "". That makes the file invalid even
         * when it exists on disk.
         */
        private final boolean isFileValid(Context context, ProductModel model, String fileName) {
            JSONObject fileJSON;
            String version;

            try {
                fileJSON = AppPreferences.getJsonValue(context, fileName);
                version = fileJSON.getString("version");
                Intrinsics.checkNotNullExpressionValue(version, "fileJSON.getString(\"version\")");

            } catch (JSONException e) {
                Log.e("CCUUpdater", "Invalid version number. File likely not complete");
                version = "";
            }

            boolean isValid;

            try {
                String path = this.getInternalUpdatesDir(context)
                        .getAbsolutePath() + File.separator + model.toString() + File.separator + fileName;
                File updateFile = new File(path);

                isValid = updateFile.exists()
                        && !Intrinsics.areEqual(version, "");
            } catch (IllegalStateException e) {
                isValid = false;
            }

            return isValid;
        }

        @NonNull
        public final String getUpdateFilePath(@NonNull Context context, @NonNull ProductModel model, @NonNull String fileName) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(fileName, "fileName");
            String path;

            try {
                StringBuilder builder = new StringBuilder()
                    .append(
                        this.getInternalUpdatesDir(context)
                            .getAbsolutePath()
                    )
                    .append(File.separator)
                    .append(model.toString())
                    .append(File.separator)
                    .append(fileName);

                path = builder.toString();
                Intrinsics.checkNotNullExpressionValue(
                    path,
                    "{\n                val bu\u2026.toString()\n            }"
                );

            } catch (IllegalStateException e) {
                path = "";
            }

            return path;
        }

        @NonNull
        private final String getModelDir(Context context, ProductModel model) {
            try {
                String path =  this.getInternalUpdatesDir(context)
                        .getAbsolutePath() + File.separator + model.toString();
                Intrinsics.checkNotNullExpressionValue(
                        path,
                        "builder.toString()"
                );
                return path;
            } catch (IllegalStateException e) {
                return "";
            }
        }

        @NonNull
        public final String getDownloadPath(@NonNull Context context, @NonNull String fileName) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(fileName, "fileName");
            String path;

            try {
                File updateDir = new File(
                    context.getExternalFilesDir(
                        (String) null)
                        + "/HQXLivestream/Updates"
                );

                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }

                path = updateDir.toString() + File.separator + fileName;
                Intrinsics.checkNotNullExpressionValue(
                    path,
                    "{\n                val up\u2026.toString()\n            }"
                );

            } catch (IllegalStateException e) {
                path = "";
            }

            return path;
        }

        /**
         * Removes the direct entries of the external updates directory. Non-empty subdirectories
         * stay, because File.delete cannot remove them.
         */
        public final void clearAllUpdates(@NonNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            File updateDir = new File(
                context.getExternalFilesDir(
                    (String) null)
                    + "/HQXLivestream/Updates"
            );

            if (updateDir.exists()) {
                File[] files = updateDir.listFiles();
                Intrinsics.checkNotNullExpressionValue(files, "updateDir.listFiles()");
                int files_len = files.length;

                for (int files_i = 0; files_i < files_len; ++files_i) {
                    File file = files[files_i];
                    file.delete();
                }
            }
        }

        public final void clearDeviceUpdates(@NonNull Context context, @NonNull String deviceName) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(deviceName, "deviceName");
            ProductModel model = ProductModel.parseModel(deviceName);
            Intrinsics.checkNotNullExpressionValue(model, "model");
            this.clearModelUpdates(context, model);
        }

        /**
         * Empties one model's internal directory. DownloadRequest calls this before writing, so
         * after a download the directory holds just the new file.
         */
        public final void clearModelUpdates(@NonNull Context context, @NonNull ProductModel model) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            File updateDir = new File(this.getModelDir(context, model));

            if (updateDir.exists()) {
                File[] files = updateDir.listFiles();
                Intrinsics.checkNotNullExpressionValue(files, "updateDir.listFiles()");
                int fileCount = files.length;

                for (int idx = 0; idx < fileCount; ++idx) {
                    File file = files[idx];
                    file.delete();
                }
            }
        }

        /**
         * Only the first listed entry is considered, and its validity decides the result. A single
         * invalid entry makes this return null.
         */
        @Nullable
        public final File findUpdateFile(@NonNull Context context, @NonNull ProductModel model) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            File updateDir = new File(this.getModelDir(context, model));
            File updateFile;

            if (updateDir.exists()) {
                File[] files = updateDir.listFiles();
                // The directory is listed a second time to take the first entry, and
                // File.listFiles gives no ordering guarantee.
                updateFile = files != null && files.length != 0 ? updateDir.listFiles()[0] : null;
            } else {
                updateFile = null;
            }

            Object result;
            if (updateFile != null) {
                String fileName = updateFile.getName();
                Intrinsics.checkNotNullExpressionValue(fileName, "updateFile.name");
                result = this.isFileValid(context, model, fileName) ? updateFile : null;
            } else {
                result = null;
            }

            return (File) result;
        }

        private UpdateFilesCompanion() {
        }

        public UpdateFilesCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
