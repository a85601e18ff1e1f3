package com.belnonex.iflow.model.util;

/** A Helper class that defines the version string and build string of the product. 
 *
 */
public class Env 
{

    /**
     * Product version and build identifiers, held as mutable static fields.
     */
    public static String vVersion = "6.2";
    public static String vBuild = "IF620110";

    public Env()
    {
    }
    
}
