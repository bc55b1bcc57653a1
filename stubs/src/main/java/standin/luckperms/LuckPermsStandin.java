// STAND-IN: host code for the stand-in server, not part of the JalnoVia product.
// It plays the LuckPerms plug-in by implementing the small part of the real LuckPerms API
// (net.luckperms:api:5.4) that JalnoVia calls: users kept in memory, nodes with a key and an optional expiry.
package standin.luckperms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.ScopedNode;

/**
 * Stand-in for the LuckPerms plug-in. The API interfaces are answered by {@link Proxy} objects:
 * each proxy knows a few methods by name and argument count, runs the interface's default methods
 * as written, and throws {@link UnsupportedOperationException} for everything else.
 */
public final class LuckPermsStandin {

    /** What a node is made of; two nodes are equal when key and expiry are equal. */
    private record NodeState(String key, Instant expiry) {
        boolean expired(Instant now) {
            return expiry != null && !expiry.isAfter(now);
        }
    }

    /** The nodes one user holds, in the order they were added. */
    private static final class UserData {
        private final Set<Node> nodes = new LinkedHashSet<>();
        final User user;

        UserData(UUID uuid) {
            NodeMap data = proxy(NodeMap.class, uuid, Map.of(
                    "toCollection/0", a -> liveNodes(),
                    "add/1", a -> add((Node) a[0]),
                    "remove/1", a -> remove((Node) a[0])));
            user = proxy(User.class, uuid, Map.of(
                    "getUniqueId/0", a -> uuid,
                    "data/0", a -> data));
        }

        synchronized DataMutateResult add(Node node) {
            return nodes.add(node) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS;
        }

        synchronized DataMutateResult remove(Node node) {
            return nodes.remove(node) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
        }

        /** Drops expired nodes and returns a copy of the rest. */
        synchronized List<Node> liveNodes() {
            Instant now = Instant.now();
            nodes.removeIf(node -> node.hasExpiry() && !node.getExpiry().isAfter(now));
            return List.copyOf(nodes);
        }
    }

    private final Map<UUID, UserData> users = new ConcurrentHashMap<>();
    private final LuckPerms api;

    /** Creates a stand-in with no users. */
    public LuckPermsStandin() {
        // saveUser stores nothing and completes at once, unlike LuckPerms, which writes the user
        // to its storage.
        UserManager userManager = proxy(UserManager.class, "users", Map.of(
                "loadUser/2", a -> CompletableFuture.completedFuture(userData((UUID) a[0]).user),
                "saveUser/1", a -> CompletableFuture.<Void>completedFuture(null)));
        NodeBuilderRegistry registry = proxy(NodeBuilderRegistry.class, "nodes", Map.of(
                "forKey/1", a -> builder(new NodeState((String) a[0], null))));
        api = proxy(LuckPerms.class, "api", Map.of(
                "getUserManager/0", a -> userManager,
                "getNodeBuilderRegistry/0", a -> registry));
    }

    /** The API object; the host registers it as the LuckPerms service. */
    public LuckPerms api() {
        return api;
    }

    /** Registers {@link #api()} with {@link LuckPermsProvider}, so that {@code Node.builder(...)} works. */
    public void register() {
        callProvider("register", new Class<?>[] {LuckPerms.class}, api);
    }

    /** Unregisters it from {@link LuckPermsProvider} again. */
    public void unregister() {
        callProvider("unregister", new Class<?>[0]);
    }

    /**
     * One line per node the user holds and that has not expired, e.g.
     * {@code "prefix.10000.&7[Novice] (expires in 60 min)"} or {@code "some.node (permanent)"}.
     * Minutes are rounded up; expired nodes are dropped; an unknown user gives an empty list.
     */
    public List<String> describe(UUID uuid) {
        UserData data = users.get(uuid);
        if (data == null) {
            return List.of();
        }
        Instant now = Instant.now();
        List<String> lines = new ArrayList<>();
        for (Node node : data.liveNodes()) {
            if (!node.hasExpiry()) {
                lines.add(node.getKey() + " (permanent)");
            } else {
                long millis = Duration.between(now, node.getExpiry()).toMillis();
                lines.add(node.getKey() + " (expires in " + (millis + 59_999) / 60_000 + " min)");
            }
        }
        return lines;
    }

    private UserData userData(UUID uuid) {
        return users.computeIfAbsent(uuid, UserData::new);
    }

    /** An immutable builder: every builder method answers a new builder. */
    private static NodeBuilder<?, ?> builder(NodeState state) {
        // Each builder method here answers a new builder and leaves this one as it was, unlike
        // LuckPerms, whose builders change and return themselves; a call whose result is dropped
        // has no effect here.
        return proxy(NodeBuilder.class, state, Map.of(
                "expiry/1", a -> builder(new NodeState(state.key(), toInstant(a[0]))),
                "clearExpiry/0", a -> builder(new NodeState(state.key(), null)),
                "build/0", a -> node(state)));
    }

    private static Instant toInstant(Object expiry) {
        return switch (expiry) {
            case Long epochSeconds -> Instant.ofEpochSecond(epochSeconds);
            case TemporalAmount amount -> Instant.now().plus(amount);
            case TemporalAccessor moment -> Instant.from(moment);
            default -> throw new IllegalArgumentException("unknown expiry: " + expiry);
        };
    }

    private static Node node(NodeState state) {
        // getValue is always true here, so no node is negated, unlike LuckPerms, where a node may
        // carry false.
        return proxy(ScopedNode.class, state, Map.of(
                "getKey/0", a -> state.key(),
                "getValue/0", a -> true,
                "hasExpiry/0", a -> state.expiry() != null,
                "getExpiry/0", a -> state.expiry(),
                "hasExpired/0", a -> state.expired(Instant.now()),
                "toBuilder/0", a -> builder(state)));
    }

    private static void callProvider(String name, Class<?>[] types, Object... args) {
        try {
            Method method = LuckPermsProvider.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call LuckPermsProvider." + name, e);
        }
    }

    /**
     * Makes a proxy for {@code type}. {@code answers} maps "methodName/argumentCount" to the answer;
     * equals and hashCode compare {@code state}; default methods run as the interface wrote them.
     */
    private static <T> T proxy(Class<T> type, Object state, Map<String, Function<Object[], Object>> answers) {
        InvocationHandler handler = new Handler(type.getSimpleName(), state, answers);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private record Handler(String typeName, Object state, Map<String, Function<Object[], Object>> answers)
            implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object[] a = args == null ? new Object[0] : args;
            String signature = method.getName() + "/" + a.length;
            switch (signature) {
                case "equals/1" -> {
                    return a[0] != null && Proxy.isProxyClass(a[0].getClass())
                            && Proxy.getInvocationHandler(a[0]) instanceof Handler other
                            && typeName.equals(other.typeName) && state.equals(other.state);
                }
                case "hashCode/0" -> {
                    return state.hashCode();
                }
                case "toString/0" -> {
                    return typeName + "(" + state + ")";
                }
                default -> { }
            }
            Function<Object[], Object> answer = answers.get(signature);
            if (answer != null) {
                return answer.apply(a);
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            throw new UnsupportedOperationException(
                    typeName + "." + method.getName() + " is not supported by the LuckPerms stand-in");
        }
    }
}
