/*
 * Creates OperationMapper instances that rename operations by one of three fixed algorithms chosen
 * by name: asSent, addSuffix or addPrefix. The factory method always returns a
 * BuiltinOperationMapper, which reads its settings from the properties map once, in its
 * constructor. mapOperation and description then switch on the resulting int code.
 */
package com.raldevik.nanoagent.wsdl;

import java.util.Map;

public final class OperationMapperFactory {
    public static final String ALG_AS_SENT = "asSent";
    public static final String ALG_ADD_SUFFIX = "addSuffix";
    public static final String ALG_ADD_PREFIX = "addPrefix";

    public static final String PREFIX_KEY = "prefix";
    public static final String SUFFIX_KEY = "suffix";
    public static final String SEPARATOR_KEY = "separator";

    private OperationMapperFactory() {

    }
    /**
     * props may be null; every setting then takes its default.
     */
    public static OperationMapper newOperationMapper(String alg, Map props) {
        return new BuiltinOperationMapper(alg, props);
    }

    /**
     * Transforms operations by a fixed algorithm: as sent, add a suffix or add a prefix.
     */
    static class BuiltinOperationMapper implements OperationMapper {
        private static final int  OPER_MAP_NONE =0;
        private static final int  OPER_ADD_SUFFIX =2;
        private static final int  OPER_ADD_PREFIX =4;

        private static final String DEFAULT_ALG = "asSent";
        private int alg = OPER_MAP_NONE;

        private String prefix;
        private String suffix;
        private String separator;

        public static final String DEFAULT_SUFFIX_STR = "SuffixNotProvided";
        public static final String DEFAULT_PREFIX_STR = "PrefixNotProvided";
        public static final String DEFAULT_SEPARATOR = "-";
        /**
         * A null, empty or unrecognised algorithm name gives no mapping. The separator is always
         * read, but only the property for the chosen algorithm is read besides it. For example,
         * addSuffix with suffix V2 and no separator maps getUser to getUser-V2.
         */
        BuiltinOperationMapper(String algStr, Map props) {
            separator =  getProp(props, SEPARATOR_KEY, DEFAULT_SEPARATOR);
            if (algStr == null || "".equals(algStr)) {
                algStr = DEFAULT_ALG;
            }
            if (ALG_ADD_SUFFIX.equals(algStr)) {
                alg = OPER_ADD_SUFFIX;
                suffix = getProp(props, SUFFIX_KEY, DEFAULT_SUFFIX_STR);
            }  else if (ALG_ADD_PREFIX.equals(algStr)) {
                alg = OPER_ADD_PREFIX;
                prefix = getProp(props, PREFIX_KEY, DEFAULT_PREFIX_STR);

            }  else {
                alg = OPER_MAP_NONE;
            }
        }

        /**
         * A null map or an absent key gives the default, while a value that is not a String throws
         * ClassCastException at the cast.
         */
        private  String getProp(Map props, String key, String def) {
            String val = (props != null)? (String)props.get(key): null;
            if (val == null)
                val = def;
            return val;

        }

        /* Do a simple operation mapping -- WSDL needs to be in synch */
        public String mapOperation(String oper) {
            switch (alg) {
                case OPER_ADD_SUFFIX: {
                    return oper+separator+suffix;

                }
                case OPER_ADD_PREFIX: {
                    // With no prefix property, addPrefix maps getUser to PrefixNotProvided-getUser
                    // using the default separator.
                    return prefix+separator+oper;
                }
                case OPER_MAP_NONE: {
                    return oper;

                }
                default:
                    return oper;

            }


        }

        /**
         * return the human readable description.
         *
         * @return the description.
         */
        public String description() {
            // The description names the prefix or suffix but not the separator that joins it to
            // the operation.
            switch (alg) {
                case OPER_ADD_SUFFIX: {
                    return "Suffix all Operations with \""+suffix+"\".";
                }
                case OPER_ADD_PREFIX: {
                    return "Prefix all Operations with \""+prefix+"\".";
                }
                case OPER_MAP_NONE: {
                    return "Do no Operation mapping.";

                }
                default:
                    return "Do no Operation mapping.";

            }

        }
    }

}
