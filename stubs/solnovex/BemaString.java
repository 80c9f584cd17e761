// Stand-in for the text out-parameter of the Bematech fiscal printer library (filled by
// solnovex.Bematech).
package solnovex;

public class BemaString {

    public String buffer = "";

    public String getBuffer() {
        return buffer;
    }
}
