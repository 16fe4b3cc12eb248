// Stand-in for firebase-database (com.google.firebase:firebase-database), which no registry here serves.
// The in-process store never cancels a read, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
