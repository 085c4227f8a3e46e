package stubserver;

final class AuthRoutes {
    static void register(StubServer server) {
    }
}
