// Stand-in for the integer out-parameter of the Bematech fiscal printer library (filled by
// solnovex.Bematech).
package solnovex;

public class BemaInteger {

    public int number = 0;

    public int getNumber() {
        return number;
    }
}
