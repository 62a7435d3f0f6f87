package baid.gcba.com.loginbaid;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>RequestErrors abstact class that holds the error codes of the BAID Web services together
 * with the messages shown to the users for each of them, and the types of error as an enum.</p>
 *
 */
public abstract class RequestErrors {

    /**
     * Error messages that the application is going to show to the users when we need to know
     * the error that the web service returned.
     *
     *
     */
        private static final String PERMISSION_DENIED_ANSWER = "Permiso denegado";
        /**
         * Three codes (1, 6, 7) all map to "Error", so the shown text alone cannot tell them
         * apart.
         */
        private static final String BAD_FORMATED_URL_ANSWER = "Error";
        private static final String BAD_PARAMS_ANSWER = "Datos incorrectos";
        private static final String USER_DOES_NOT_EXIST_ANSWER = "Usuario inexistente";
        private static final String USER_ALREADY_EXIST_ANSWER = "Correo electronico ya en uso";
        private static final String PROFILE_DOES_NOT_EXIST_ANSWER = "Perfil intexistente";
        private static final String LACKS_LOGIN_PARAMS_ANSWER = "Error";
        private static final String LACKS_REGISTER_PARAMS_ANSWER = "Error";
        private static final String INVALID_REGISTER_PASSWORD_ANSWER = "Contraseña invalida";
        private static final String INVALID_EMAIL_ANSWER = "Email invalido";
        private static final String EMAIL_NOT_VERIFED_ANSWER = "Confirmacion de email pendiente";
        private static final String TIPO_DOCUMENTO_DOES_NOT_EXIST_ANSWER = "Tipo de documento inexistente";

        /**
         * These strings are the names carried by TypeError; changing them changes
         * getNameTypeError().
         */
        public static final String USER_TYPE_ERROR = "USER";
        public static final String PASSWORD_TYPE_ERROR = "PASSWORD";
        public static final String OTHER_TYPE_ERROR = "OTHER";

        /*
    * Map of errors for BAID Web Service API
    *
    *           0. Permiso denegado
    *           1. Error
    *           2. Datos incorrectos
    *           3. Usuario inexistente
    *           4. Correo electronico ya en uso
    *           5. Perfil intexistente
    *           6. Error
    *           7. Error
    *           8. Contraseña invalida
    *           9. Email invalido
    *           10. Confirmacion de email pendiente
    *           11. Tipo de documento inexistente
    *
    * The format is:   KEY:    Code Error Number
    *                  VALUE:  Error Message
    * */

    private static Map<Integer, String> map;

        // Error codes
        private static final Integer PERMISSION_DENIED_CODE = 0;
        private static final Integer BAD_FORMATED_URL_CODE = 1;
        private static final Integer BAD_PARAMS_CODE = 2;
        private static final Integer USER_DOES_NOT_EXIST_CODE = 3;
        private static final Integer USER_ALREADY_EXIST_CODE = 4;
        private static final Integer PROFILE_DOES_NOT_EXIST_CODE = 5;
        private static final Integer LACKS_LOGIN_PARAMS_CODE = 6;
        private static final Integer LACKS_REGISTER_PARAMS_CODE = 7;
        private static final Integer INVALID_REGISTER_PASSWORD_CODE = 8;
        private static final Integer INVALID_EMAIL_CODE = 9;
        private static final Integer EMAIL_NOT_VERIFED_CODE = 10;
        private static final Integer TIPO_DOCUMENTO_DOES_NOT_EXIST_CODE = 11;

    /**
     * Builds the code-to-message map once; later calls are no-ops. Codes run from 0 to 11 in the
     * order of the messages above. A code outside that range has no entry, so looking it up
     * returns null.
     */
    private static void initMap(){
        if(map==null){
            map = new HashMap<Integer, String>();
            map.put(PERMISSION_DENIED_CODE, PERMISSION_DENIED_ANSWER);
            map.put(BAD_FORMATED_URL_CODE, BAD_FORMATED_URL_ANSWER);
            map.put(BAD_PARAMS_CODE, BAD_PARAMS_ANSWER);
            map.put(USER_DOES_NOT_EXIST_CODE, USER_DOES_NOT_EXIST_ANSWER);
            map.put(USER_ALREADY_EXIST_CODE, USER_ALREADY_EXIST_ANSWER);
            map.put(PROFILE_DOES_NOT_EXIST_CODE, PROFILE_DOES_NOT_EXIST_ANSWER);
            map.put(LACKS_LOGIN_PARAMS_CODE, LACKS_LOGIN_PARAMS_ANSWER);
            map.put(LACKS_REGISTER_PARAMS_CODE, LACKS_REGISTER_PARAMS_ANSWER);
            map.put(INVALID_REGISTER_PASSWORD_CODE, INVALID_REGISTER_PASSWORD_ANSWER);
            map.put(INVALID_EMAIL_CODE, INVALID_EMAIL_ANSWER);
            map.put(EMAIL_NOT_VERIFED_CODE, EMAIL_NOT_VERIFED_ANSWER);
            map.put(TIPO_DOCUMENTO_DOES_NOT_EXIST_CODE, TIPO_DOCUMENTO_DOES_NOT_EXIST_ANSWER);
        }
    }

    /**
     * Error category. Each constant carries its string, e.g. PASSWORD.getNameTypeError() returns
     * "PASSWORD".
     */
    public enum TypeError{
        USER(USER_TYPE_ERROR), PASSWORD(PASSWORD_TYPE_ERROR), OTHER(OTHER_TYPE_ERROR);

        private String nameError;

        TypeError(String nameError){
            this.nameError = nameError;
        }

        public String getNameTypeError(){
            return nameError;
        }
    }

}
