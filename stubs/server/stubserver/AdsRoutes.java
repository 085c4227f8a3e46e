package stubserver;

final class AdsRoutes {
    static void register(StubServer server) {
    }
}
