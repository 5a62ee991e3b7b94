// Stand-in for the support-library class that InstructionHolder extends under its shrunk name;
// no registry serves it. It has only the int constructor InstructionHolder calls.
package android.support.v4.c;

public class f {

    public f(int slotNumber) {
    }
}
