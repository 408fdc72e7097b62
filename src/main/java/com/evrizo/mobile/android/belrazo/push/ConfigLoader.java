package com.evrizo.mobile.android.belrazo.push;

import com.google.gson.Gson;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.push.config.ProjectConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class ConfigLoader {

    /**
     * Parses belrazo-push.json anew on each call. Any read failure hands an empty string to Gson.
     */
    ProjectConfig load() {
        Gson gson = new Gson();
        String jsonString = this.readConfigFile();
        return gson.fromJson(jsonString, ProjectConfig.class);
    }

    /**
     * Returns the whole asset, or an empty string if opening or reading throws IOException or
     * NullPointerException. The reader is closed in both cases.
     */
    private String readConfigFile() {
        String jsonString = "";

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(EvrizoApplication.getInstance()
                    .getAssets()
                    .open("belrazo-push.json")));

            // Read the whole file line by line
            StringBuilder builder = new StringBuilder();
            String mLine;
            // Lines are joined without separators, which JSON tolerates between tokens.
            while ((mLine = reader.readLine()) != null) {
                builder.append(mLine);
            }

            jsonString = builder.toString();
        } catch (IOException e) {
            // Unreadable asset: an empty string is returned
        } catch (NullPointerException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonString;
    }
}
