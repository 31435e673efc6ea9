package com.ixbetro.myanandahospital;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric hosts the app. It starts the launcher screen as Android does on a fresh
 * install, then does what -Dsteps asks, a person's actions separated by ';' ("tap btn_start", "type et_username
 * pasien", "back", "wait 1000"). After the start and after each step it prints the screen's texts and saves its
 * picture as target/screen-N.png.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch();
        show(host, 0, "start");
        String[] steps = System.getProperty("steps", "").split(";");
        for (int i = 0; i < steps.length; i++) {
            String[] step = steps[i].trim().split(" ", 3);
            switch (step[0]) {
                case "tap": host.click(id(step[1])); break;
                case "type": host.type(id(step[1]), step.length > 2 ? step[2] : ""); break;
                case "back": host.back(); break;
                case "wait": host.wait(Integer.parseInt(step[1])); break;
                default: continue;
            }
            show(host, i + 1, steps[i].trim());
        }
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.ixbetro.myanandahospital");
    }

    private static void show(Host host, int n, String step) throws Exception {
        File picture = new File("target/screen-" + n + ".png");
        host.picture(picture);
        System.out.println("== " + step + " -> " + host.current().getClass().getSimpleName() + " (" + picture + ")");
        for (String text : host.texts()) System.out.println("   " + text);
    }
}
