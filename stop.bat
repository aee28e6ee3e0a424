@echo off
rem Ends this program: the process that listens on its port (server.port in application.properties).
for /f "tokens=5" %%p in ('netstat -ano ^| findstr /C:":8080 " ^| findstr LISTENING') do taskkill /F /PID %%p
