/*
 * Maps the XML root element RESPONSE to four optional strings: answer code, phone number, employee
 * number and validation number. Because each field starts as "", an element missing from the
 * response leaves an empty string rather than null. With strict=true, Simple XML rejects any
 * element in RESPONSE that none of these fields maps.
 */
package com.ixnovik.ems._Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = true, name = "RESPONSE")
public class Auth_Model {

    @Element(name = "ANSWER_CODE", required = false)
    private String answer_code = "";

    @Element(name = "PHONE_NUM", required = false)
    private String phone_num = "";

    @Element(name = "EMP_NO", required = false)
    private String emp_no = "";

    @Element(name = "VALID_NUM", required = false)
    private String valid_num = "";

    public String getEmp_no() {
        return emp_no;
    }

    public void setEmp_no(String emp_no) {
        this.emp_no = emp_no;
    }

    public String getValid_num() {
        return valid_num;
    }

    public void setValid_num(String valid_num) {
        this.valid_num = valid_num;
    }

    public String getAnswer_code() {
        return answer_code;
    }

    public void setAnswer_code(String answer_code) {
        this.answer_code = answer_code;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }



}
