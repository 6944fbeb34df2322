/** Звук игры: ресурсов звука нет, освобождать нечего. */
public final class SoundPlayer {
    public void release() {
    }
}
