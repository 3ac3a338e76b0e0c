/*
 * Keeps a two-slot byte history: update moves pending into current and stores the new value as
 * pending. pickValue reports pending only when it differs from current and is above defaultValue.
 */
package app.tether;

public class ByteStore {
    public static byte defaultValue = 0;
    public static byte valueOne = 1;
    public static byte valueTwo = 2;
    public static byte valueThree = 3;
    protected byte pending;
    protected byte current = pending = defaultValue;

    public byte pickValue() {
        byte possibleValue = defaultValue;

        if (this.current != this.pending && this.pending > defaultValue) {
            possibleValue = this.pending;
        }

        return possibleValue;
    }

    public void update(byte newValue) {
        this.current = this.pending;
        this.pending = newValue;
    }
}
