// Stand-in host: the console that plays Minecraft's, NeoForge's and the launcher's part; it starts the mod inside the stand-ins and reads verbs from standard input.
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGuiFactoryKt;
import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding;
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import dev.latvian.mods.kubejs.KubeJS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.garvedor.contest.GarvedorContestClient;
import net.garvedor.contest.GarvedorContestMod;
import net.garvedor.contest.jump.JumpNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.lwjgl.glfw.GLFW;

public final class Console {
    private static final Map<String, Integer> KEYS = Map.of("space", GLFW.GLFW_KEY_SPACE, "r", GLFW.GLFW_KEY_R, "escape", GLFW.GLFW_KEY_ESCAPE);
    public final MinecraftServer server;
    public final Minecraft client = new Minecraft();
    public final ServerPlayer alice;
    public boolean stopped;

    /** Starts the game as a launcher would: new buses, the mods loaded, the server up and Alice and Bob joined. */
    public Console(Path gameDir) throws Exception {
        // A fresh game bus is assigned on every start. NeoForge's EVENT_BUS is a final field that
        // is built once.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION = new CobblemonEvents.EventObservable<>();
        IEventBus modBus = BusBuilder.builder().build();
        Cobblemon.INSTANCE.initialize();
        new KubeJS(modBus);
        for (URL url : Collections.list(Console.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Config mods = TomlFormat.instance().createParser().parse(url);
            for (Config mod : mods.<List<Config>>getOrElse("mods", List.of())) I18n.load(mod.get("modId"));
            for (Config mixin : mods.<List<Config>>getOrElse("mixins", List.of())) Mixins.load(mixin.get("config"));
        }
        new GarvedorContestMod(modBus, new ModContainer(gameDir));
        new GarvedorContestClient(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        // Client setup runs straight through on this thread. FML dispatches setup events to mods
        // in parallel instead.
        modBus.post(new FMLClientSetupEvent());
        server = new MinecraftServer();
        new ContestScript();
        alice = server.join("Alice", 4, new Vec3(0.0D, 64.0D, 0.0D));
        server.join("Bob", 0, new Vec3(4.0D, 64.0D, 0.0D));
        // The client holds the server's own player and level objects. Minecraft's client keeps its
        // own LocalPlayer and ClientLevel, kept in step over the network.
        client.player = alice;
        client.level = server.overworld();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !console.stopped; line = in.readLine()) console.run(line);
        if (!console.stopped) console.run("stop");
    }

    /** Runs one line; a bad line is reported, never thrown. */
    public void run(String line) {
        String input = line.trim();
        if (input.isEmpty()) return;
        System.out.println("> " + input);
        String[] words = input.split("\\s+");
        if (words[0].startsWith("#")) return;
        try {
            switch (words[0]) {
                case "as" -> as(player(words[1]), input.split("\\s+", 3)[2]);
                case "wheel" -> wheel(words[1]);
                case "click" -> click(input.substring(5).trim());
                case "key" -> {
                    if (!KEYS.containsKey(words[1])) throw new IllegalArgumentException("Use: key space|r|escape");
                    key(KEYS.get(words[1]));
                }
                case "wait" -> waitFor(Long.parseLong(words[1]));
                case "look" -> look();
                case "inventory" -> inventory(words.length > 1 ? player(words[1]) : alice);
                case "tp" -> player(words[1]).teleportTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "time" -> server.overworld().setDayTime(Long.parseLong(words[1]));
                case "logout" -> logout(player(words[1]));
                case "stop" -> stop();
                default -> {
                    if (!input.startsWith("/")) throw new IllegalArgumentException("Unknown verb: " + words[0]);
                    as(player("Alice"), input);
                }
            }
        } catch (Exception exception) {
            System.out.println("  error: " + exception);
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    private void as(ServerPlayer player, String input) {
        if (input.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), input);
        } else if (input.startsWith("lock ")) {
            if (!(player.connection.received.get(JumpNetwork.State.TYPE) instanceof JumpNetwork.State state)) {
                throw new IllegalStateException(player.getScoreboardName() + " has not been sent a Magikarp Jump game");
            }
            PayloadRegistrar.deliver(true, player, new JumpNetwork.Request(JumpNetwork.Action.LOCK, state.data().getUUID("id"),
                    Long.parseLong(input.substring(5).trim())));
        } else {
            throw new IllegalArgumentException("Use: as <player> /<command> | as <player> lock <ms>");
        }
    }

    private void wheel(String target) {
        if (!target.equals("pokemon")) {
            client.setScreen(InteractWheelGuiFactoryKt.createPlayerInteractGui(new PlayerInteractOptionsPacket(player(target).getUUID())));
            return;
        }
        for (int slot = 0; slot < 6; slot++) {
            Pokemon pokemon = Cobblemon.INSTANCE.getStorage().getParty(alice).get(slot);
            if (pokemon != null && pokemon.getEntity() != null) {
                client.setScreen(InteractWheelGuiFactoryKt.createPokemonInteractGui(pokemon.getEntity().getUUID()));
                return;
            }
        }
        throw new IllegalStateException("Alice has no Pokemon sent out");
    }

    private void click(String label) {
        List<Button> buttons = client.screen == null ? List.of() : client.screen.renderables;
        Button button = buttons.stream().filter(b -> b.getMessage().getString().equals(label)).findFirst()
                .or(() -> buttons.stream().filter(b -> b.getMessage().getString().startsWith(label)).findFirst())
                .orElseThrow(() -> new IllegalArgumentException("No button labelled " + label + " on screen"));
        if (!button.active) throw new IllegalStateException(button.getMessage().getString() + " is inactive");
        button.onPress();
    }

    private void key(int key) {
        if (key == GLFW.GLFW_KEY_R) PartySendBinding.INSTANCE.press();
        // Scan code and modifiers are always 0 here, where the game passes the real values from
        // GLFW.
        if (client.screen != null) client.screen.keyPressed(key, 0, 0);
        // Press and release are posted back to back with no tick between them. In the game they
        // come in separate input callbacks.
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS));
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_RELEASE));
        if (key == GLFW.GLFW_KEY_R) PartySendBinding.INSTANCE.release();
    }

    /** Runs the game in real time, 20 ticks a second. */
    public void waitFor(long ms) throws InterruptedException {
        long next = System.nanoTime();
        for (long tick = 0; tick < ms / 50; tick++) {
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            // Server and client tick one after the other on this single thread. In Minecraft the
            // integrated server ticks on its own thread.
            server.tickServer();
            client.tick();
        }
    }

    /** Prints what Alice sees this frame, top to bottom. */
    public void look() {
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (client.screen != null) client.screen.render(graphics, 0, 0, 0.0F);
        TreeMap<Integer, List<GuiGraphics.Drawn>> rows = new TreeMap<>();
        for (GuiGraphics.Drawn drawn : graphics.drawn) rows.computeIfAbsent(drawn.y(), y -> new ArrayList<>()).add(drawn);
        if (rows.isEmpty()) System.out.println("  (nothing on screen)");
        for (List<GuiGraphics.Drawn> row : rows.values()) {
            row.sort(Comparator.comparingInt(GuiGraphics.Drawn::x));
            System.out.println("  " + row.stream().map(GuiGraphics.Drawn::text).collect(Collectors.joining(" | ")));
        }
    }

    private void inventory(ServerPlayer player) {
        boolean empty = true;
        for (ItemStack stack : player.getInventory()) {
            if (stack.isEmpty()) continue;
            empty = false;
            System.out.println("  " + stack.getCount() + " x " + stack.getHoverName().getString());
            List<Component> tooltip = new ArrayList<>();
            stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
            for (Component text : tooltip) System.out.println("      " + text.getString());
        }
        if (empty) System.out.println("  (empty)");
    }

    private void logout(ServerPlayer player) {
        server.logout(player);
        if (player == client.player) leave();
    }

    private void leave() {
        client.setScreen(null);
        client.player = null;
        client.level = null;
    }

    private void stop() {
        server.stopServer();
        leave();
        client.tick();
        stopped = true;
        System.out.println("  Server stopped.");
    }
}
