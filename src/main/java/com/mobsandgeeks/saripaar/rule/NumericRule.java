package com.mobsandgeeks.saripaar.rule;

import com.mobsandgeeks.saripaar.AnnotationRule;
import com.mobsandgeeks.saripaar.annotation.Numeric;

public class NumericRule extends AnnotationRule<Numeric, String> {

    protected NumericRule(Numeric numeric) {
        super(numeric);
    }

    @Override
    public boolean isValid(String text) {
        // Only ASCII digits, at least one, pass: "0042" passes, while "", "12.5", "-3" and null
        // fail.
        return text != null && text.matches("\\d+");
    }
}
