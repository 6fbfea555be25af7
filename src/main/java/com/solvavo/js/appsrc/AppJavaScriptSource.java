/*
 * Lists the app's top-level .js assets once, sorted by name, and serves each as its own source,
 * read in full as UTF-8 text. The instance from the public constructor holds only that list of
 * names. getSource(int) returns new instances that each hold one file's name and text, which
 * getSourceName and getSource() report.
 */
package com.solvavo.js.appsrc;

import com.solvavo.android.KonyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's scripts: the .js files at the top of the app's assets, in the order of their names.
 * Each file is one source; getSource(i) gives it, with its name and text.
 */
public class AppJavaScriptSource extends KonyJavaScriptSource {
   private final List<String> names = new ArrayList<>();
   private final String name;
   private final String text;

   public AppJavaScriptSource() {
      // The list instance has no name or text of its own. If listing fails, the failure is logged
      // and the list stays empty, so getSourceCount returns 0.
      this(null, null);
      try {
         String[] files = KonyApplication.getAppContext().getAssets().list("");
         // Sorts by natural String order, which is case-sensitive: "B.js" comes before "a.js".
         Arrays.sort(files);
         for (String file : files) {
            if (file.endsWith(".js")) {
               names.add(file);
            }
         }
      } catch (IOException e) {
         KonyApplication.getLogger().log(2, "AppJavaScriptSource", "Cannot list the app's scripts: " + e);
      }
   }

   private AppJavaScriptSource(String name, String text) {
      this.name = name;
      this.text = text;
   }

   @Override
   public String[] getSource() {
      return new String[]{text};
   }

   @Override
   public KonyJavaScriptSource getSource(int index) {
      // An index outside 0..getSourceCount()-1 makes List.get throw. A read failure still yields a
      // source, with empty text.
      String file = names.get(index);
      try (InputStream in = KonyApplication.getAppContext().getAssets().open(file)) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
         }
         return new AppJavaScriptSource(file, new String(out.toByteArray(), StandardCharsets.UTF_8));
      } catch (IOException e) {
         KonyApplication.getLogger().log(2, "AppJavaScriptSource", "Cannot read " + file + ": " + e);
         return new AppJavaScriptSource(file, "");
      }
   }

   @Override
   public String getSourceName() {
      return name;
   }

   @Override
   public int getSourceCount() {
      return names.size();
   }
}
