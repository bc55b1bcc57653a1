// Stand-in for the host server (not the product): the stand-in server's console.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import org.bukkit.inventory.ItemStack;

/**
 * Starts a stand-in server (args[0]: its folder, default "run") with PlaceholderAPI, Vault and
 * LuckPerms, reads one action a line from standard input and prints what happens.
 */
public final class Console {
    private static final String ACTIONS = "join, quit, kill, die, respawn, perm, cmd, click, drag, give, craft, papi, look, wait, stop";

    private Console() {
    }

    public static void main(String[] args) throws IOException {
        // Under "mvn -q exec:java" Maven has set this JVM-wide to "error" for its own logger.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        StandinServer server = StandinServer.start(Path.of(args.length > 0 ? args[0] : "run"), "PlaceholderAPI", "Vault", "LuckPerms");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            if (line.isBlank() || line.strip().startsWith("#")) continue;
            System.out.println("> " + line.strip());
            try {
                String output = perform(server, line.strip());
                if (output != null) System.out.println(output);
            } catch (RuntimeException e) {
                System.out.println("error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            }
            System.out.flush();
        }
        System.out.println("> stop");
        server.stop();
    }

    /** Performs one console line; returns what to print besides the log, or null. */
    private static String perform(StandinServer server, String line) {
        String[] w = line.split("\\s+");
        // Unlike Paper's console, which dispatches each line as a command, a line here is an
        // action. Commands go through "cmd console".
        switch (w[0]) {
            case "join" -> {
                need(w, 2, "join NAME");
                return server.join(w[1]) == null ? w[1] + " was refused (banned)" : null;
            }
            case "quit" -> server.quit(need(w, 2, "quit NAME")[1]);
            case "kill" -> server.kill(need(w, 3, "kill KILLER VICTIM")[1], w[2]);
            case "die" -> server.die(need(w, 2, "die NAME")[1]);
            case "respawn" -> server.respawn(need(w, 2, "respawn NAME")[1]);
            case "perm" -> server.perm(need(w, 3, "perm NAME NODE")[1], w[2]);
            case "cmd" -> server.cmd(need(w, 3, "cmd NAME LINE")[1], rest(line, 2));
            case "click" -> {
                boolean cancelled = server.click(need(w, 3, "click NAME SLOT")[1], Integer.parseInt(w[2]));
                return "click on slot " + w[2] + (cancelled ? " cancelled" : " not cancelled");
            }
            case "drag" -> {
                boolean cancelled = server.drag(need(w, 3, "drag NAME SLOT")[1], Integer.parseInt(w[2]));
                return "drag over slot " + w[2] + (cancelled ? " cancelled" : " not cancelled");
            }
            case "give" -> {
                int slot = server.give(need(w, 3, "give NAME MATERIAL [KEY=VALUE]")[1], w[2], w.length > 3 ? w[3] : null);
                return w[1] + " got it in slot " + slot;
            }
            case "craft" -> {
                ItemStack result = server.craft(need(w, 11, "craft NAME S1 .. S9")[1], Arrays.copyOfRange(w, 2, 11));
                return "crafting result: " + (result == null ? "none" : StandinServer.describe(result));
            }
            case "papi" -> {
                return server.papi(need(w, 3, "papi NAME TEXT")[1], rest(line, 2));
            }
            case "look" -> {
                return server.look(need(w, 2, "look NAME")[1]);
            }
            case "wait" -> {
                server.waitTicks(Long.parseLong(need(w, 2, "wait TICKS")[1]));
                return w[1] + " ticks passed";
            }
            default -> throw new IllegalArgumentException("unknown action " + w[0] + " (actions: " + ACTIONS + ")");
        }
        return null;
    }

    private static String[] need(String[] words, int count, String usage) {
        if (words.length < count) throw new IllegalArgumentException("usage: " + usage);
        return words;
    }

    /** The line after its first n words. */
    private static String rest(String line, int n) {
        return line.split("\\s+", n + 1)[n];
    }
}
