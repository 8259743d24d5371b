/*
 * Defines the data type labels as string constants and returns fixed arrays of them for choosing a
 * type or a required flag.
 */
package cn.obdara.entity;

public interface DataTypes {

    String STRING = "string";
    String NUMBER = "number";
    String INTEGER = "integer";
    String BOOLEAN = "boolean";
    String OBJECT = "object";
    String ARRAY = "array";
    String NUll = "null";
    String ANY = "any";
    String ALL_OF = "allOf";
    String ANY_OF = "anyOf";
    String ONE_OF = "oneOf";
    String FILE = "file";
    String ENUM = "enum";
    String MAP = "map";

    /**
     * Each call returns a new array, so callers may change it; ENUM and MAP are not included here.
     */
    static String[] getDataTypes(){
        return new String[]{
                FILE,STRING,NUMBER,INTEGER,BOOLEAN,OBJECT,ARRAY,NUll,ANY,ALL_OF,ANY_OF,ONE_OF
        };
    }

    static String[] getNoFile(){
        return new String[]{
                STRING,NUMBER,INTEGER,BOOLEAN,OBJECT,ARRAY,NUll,ANY,ALL_OF,ANY_OF,ONE_OF
        };
    }

    static String[] getIsRequired(){
        return new String[]{
                "true",
                "false"
        };
    }

    /**
     * Takes Object so any value can be tested; null or a non-string value gives false instead of
     * an error.
     */
    static Boolean isFile(Object type){
        return FILE.equals(type);
    }

}
