package com.example.ts_onelapphone

// CSV cell formatter bound to the activity, used for nested rows when sharing measurements
fun MainActivity.shareNestedCsvCell(): (String) -> String = this::csvCell
