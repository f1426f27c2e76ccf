/*
 * Gson type token that keeps List<Schedule> as a generic type at runtime for deserialization.
 */
package com.jalrotro.kommander.widget;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.Schedule;

import java.util.List;

class KommandScheduleDialog$1 extends TypeToken<List<Schedule>> {
}
