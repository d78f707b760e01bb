(ns zenlano.usage
  "Tells how the program is run; the Java class zenlano.usage calls -main with its arguments.")

(defn -main
  "Prints the usage line, then each argument given, one a line."
  [& args]
  (println "Usage: java zenlano.usage [ARG]...")
  (doseq [arg args]
    (println arg)))
