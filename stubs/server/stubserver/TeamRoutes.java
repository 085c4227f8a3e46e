package stubserver;

final class TeamRoutes {
    static void register(StubServer server) {
    }
}
