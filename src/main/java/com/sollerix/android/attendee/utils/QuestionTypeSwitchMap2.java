/*
 * Holds three int arrays, each indexed by FieldType ordinal. In each array, single_choice,
 * multiple_choice, file and multiple_file map to case numbers 1 to 4, and every other ordinal
 * stays 0. All three arrays get identical contents. Code can switch on array[value.ordinal()], so
 * the case numbers stay fixed even if the enum constants are reordered.
 */
package com.sollerix.android.attendee.utils;

import com.sollerix.android.attendee.enums.FieldType;

/**
 * Maps each question type's ordinal to its case number for switch statements.
 */
public final class QuestionTypeSwitchMap2 {
    /**
     * Sized by FieldType.values().length, so every FieldType ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$sollerix$android$attendee$enums$QuestionType = new int[FieldType.values().length];
    /**
     * Both of these final arrays are assigned only inside the static block, each after the
     * previous array is filled.
     */
    public static final int[] $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$;
    public static final int[] $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$$;

    static {
        // Example: after this line, the entry at FieldType.single_choice.ordinal() is 1.
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType[FieldType.single_choice.ordinal()] = 1;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType[FieldType.multiple_choice.ordinal()] = 2;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType[FieldType.file.ordinal()] = 3;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType[FieldType.multiple_file.ordinal()] = 4;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$ = new int[FieldType.values().length];
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$[FieldType.single_choice.ordinal()] = 1;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$[FieldType.multiple_choice.ordinal()] = 2;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$[FieldType.file.ordinal()] = 3;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$[FieldType.multiple_file.ordinal()] = 4;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$$ = new int[FieldType.values().length];
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$$[FieldType.single_choice.ordinal()] = 1;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$$[FieldType.multiple_choice.ordinal()] = 2;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$$[FieldType.file.ordinal()] = 3;
        $SwitchMap$com$sollerix$android$attendee$enums$QuestionType$$[FieldType.multiple_file.ordinal()] = 4;
    }
}
