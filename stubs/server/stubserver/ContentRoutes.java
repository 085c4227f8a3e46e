package stubserver;

final class ContentRoutes {
    static void register(StubServer server) {
    }
}
