package com.melvira.paper;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start command: the program from its launcher, in Robolectric, against the backend stand-in,
 * driven by a script (the file named by -Dscript; a named pipe lets a person type the steps as they
 * go), one step a line:
 *   tap ID|TEXT      type ID TEXT      back      wait [MS]      screen      shot FILE.png
 *   put FILE PATH    (a file of this machine copied onto the phone's storage at PATH)
 *   open PATH   send PATH   (another app opens or shares the file at PATH with the app)
 *   pull down|up ID  (a finger drags across the view ID: a list's refresh or load-more)
 *   page             (the shown web page has finished loading)
 *   js NAME METHOD [ARG...]   (a page script calls a method of the JavaScript interface NAME)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    @Test
    public void run() throws Exception {
        BufferedReader in = Files.newBufferedReader(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8);
        System.out.println("[host] server " + AppHost.server().url());
        AppHost host = new AppHost().grantPermissions();
        host.launchLauncher();
        host.settle(500);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] word = line.split("\\s+", 3);
            try {
                switch (word[0]) {
                    case "tap": host.tap(line.substring(4).trim()); break;
                    case "type": host.type(word[1], word.length > 2 ? word[2] : ""); break;
                    case "back": host.back(); break;
                    case "wait": host.settle(word.length > 1 ? Long.parseLong(word[1]) : 1000); break;
                    case "screen": System.out.print(host.screen()); break;
                    case "shot": System.out.println("saved " + host.screenshot(new File(word[1])).getAbsolutePath()); break;
                    case "page": host.pageFinished(); break;
                    case "open": host.openWith(Intent.ACTION_VIEW, word[1]); break;
                    case "send": host.openWith(Intent.ACTION_SEND, word[1]); break;
                    case "pull": host.pull(word[1], word[2]); break;
                    case "put": host.putFile(word[2], Files.readAllBytes(Paths.get(word[1]))); break;
                    case "js":
                        String[] js = line.split("\\s+");
                        System.out.println("= " + host.callJs(js[1], js[2], Arrays.copyOfRange(js, 3, js.length)));
                        break;
                    default: System.out.println("unknown step: " + word[0]);
                }
            } catch (AssertionError | Exception e) {
                System.out.println("! " + e);
            }
        }
    }
}
