package com.braronex.cyclean.Util;

/**
 * Holds the server address (from a setting), request prefix, credential constant and the mapping from server result
 * codes to Korean user messages.
 */
public class PublicString {

    // The setting cyclean.server.url points the app at another server; the given address is the default.
    public static final String BASE_URL = System.getProperty("cyclean.server.url", "http://203.0.113.10/Server");
    public static final String Request = "request=";
    public static final String PASS_WORD = "YOUR_PASSWORD";

    /**
     * Maps a seven-digit server result code to its message; any unlisted code yields an empty
     * string, and a null code throws because equals is called on it.
     */
    public static String ReturnMessage(String str){
        String result = "";

        // Codes are matched as exact strings, so padding, whitespace or a numeric form will not
        // match.
        if(str.equals("1000000")){
            result = "알수없는 에러.";
        }else if(str.equals("1000001")){
            result = "ID 가 없습니다.";
        }else if(str.equals("1000002")){
            result = "패스워드가 없습니다.";
        }else if(str.equals("1000003")){
            result = "ID, 패스워드가 잘못되었습니다.";
        }else if(str.equals("1000004")){
            result = "명령어가 없습니다.";
        }else if(str.equals("1000005")){
            result = "PID 가 없습니다.";
        }else if(str.equals("1000006")){
            result = "방출 승인이 되지 않았습니다.";
        }else if(str.equals("1000007")){
            result = "서버와의 연결이 끊겼습니다.";
        }else if(str.equals("1000016")){
            result = "밴드의 시리얼 번호가 잘못되었습니다.";
        }else if(str.equals("1000017")){
            result = "인증받은 제품이 아닙니다.";
        }else if(str.equals("1000019")){
            result = "다른 헬스밴드가 이용되었습니다.";
        }else if(str.equals("1000020")){
            result = "제품정보를 읽을 수 없습니다.";
        }else if(str.equals("1000021")){
            result = "이미 등록된 헬스밴드 입니다.";
        }else if(str.equals("1000022")){
            result = "등록된 헬스밴드가 아닙니다.";
        }else if(str.equals("1000024")){
            result = "걸음수가 없습니다.";
        }else if(str.equals("1000025")){
            result = "걸음수 적용에 실패하였습니다.";
        }else if(str.equals("1000026")){
            result = "걸음수 변동이 없습니다.";
        }
        return result;
    }
}
