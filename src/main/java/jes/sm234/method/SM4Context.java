/*
 * Mutable settings holder; each instance gets its own zero-filled 32-element long array.
 */
package jes.sm234.method;

public class SM4Context
{
    public int mode = 1;
 
    public long[] sk;
 
    public boolean isPadding = true;
 
    public SM4Context()
    {
        this.sk = new long[32];
    }
}
