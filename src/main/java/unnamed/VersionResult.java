package unnamed;

/** The answer of IDLHaloBizService.checkVersion (no member of it is read). */
public final class VersionResult implements Decodable {
    @Override
    public void decode(int index, Object value) {
    }
}
