package com.example.ts_onelapphone

// CSV cell formatter bound to the activity, used when sharing measurements
fun MainActivity.shareCsvCell(): (String) -> String = this::csvCell
