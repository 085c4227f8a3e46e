package stubserver;

final class SearchRoutes {
    static void register(StubServer server) {
    }
}
