// Stand-in for the InMethod library's user profile (inmethod.a.c) that an extended strap is sent.
package inmethod.a;

public class c {
    private final int sex, age, height, weight;

    /** version, name and flag identify the sender; the strap keeps sex (1 male), age, height and weight. */
    public c(int version, int sex, int age, Integer height, Integer weight, String name, int flag) {
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
    }

    /** 'P', sex, age, height cm, weight kg (each one unsigned byte, capped at 255). */
    byte[] toBytes() {
        return new byte[]{'P', (byte) sex, cap(age), cap(height), cap(weight)};
    }

    private static byte cap(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }
}
